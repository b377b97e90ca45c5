/*
 * Subclass of BaseController with no fields or methods of its own.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: HaveCarAuthenticationActivityController </p>
 */
public class HaveCarAuthenticationActivityController extends BaseController {

	/**
	 * Through BaseController this leaves object null and error_code 0.
	 */
	public HaveCarAuthenticationActivityController(int code) {
		super(code);
	}

	public HaveCarAuthenticationActivityController(int code, Object object) {
		super(code, object);
	}

	public HaveCarAuthenticationActivityController(int code, int error_code) {
		super(code, error_code);
	}

}
