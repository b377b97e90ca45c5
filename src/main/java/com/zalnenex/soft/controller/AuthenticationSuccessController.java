/*
 * Subclass of BaseController that forwards a code, optionally with an object payload or an integer
 * error code, to its parent.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: AuthenticationSuccessController </p>
 */
public class AuthenticationSuccessController extends BaseController {

	public AuthenticationSuccessController(int code) {
		super(code);
	}

	public AuthenticationSuccessController(int code, Object object) {
		super(code, object);
	}

	public AuthenticationSuccessController(int code, int error_code) {
		super(code, error_code);
	}

}
