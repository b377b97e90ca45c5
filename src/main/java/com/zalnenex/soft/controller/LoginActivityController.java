/*
 * Forwards to BaseController only; the code travels with an optional object or error code.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: LoginActivityController </p>
 */
public class LoginActivityController extends BaseController {

	public LoginActivityController(int code) {
		super(code);
	}

	public LoginActivityController(int code, Object object) {
		super(code, object);
	}

	/**
	 * object remains null.
	 */
	public LoginActivityController(int code, int error_code) {
		super(code, error_code);
	}

}
