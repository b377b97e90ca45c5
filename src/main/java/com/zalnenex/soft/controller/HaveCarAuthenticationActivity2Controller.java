/*
 * Thin subclass of BaseController; each constructor forwards its arguments, so an instance carries
 * either an object payload or an error code alongside its code.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: HaveCarAuthenticationActivity2Controller </p>
 */
public class HaveCarAuthenticationActivity2Controller extends BaseController {

	public HaveCarAuthenticationActivity2Controller(int code) {
		super(code);
	}

	public HaveCarAuthenticationActivity2Controller(int code, Object object) {
		super(code, object);
	}

	public HaveCarAuthenticationActivity2Controller(int code, int error_code) {
		super(code, error_code);
	}
}
