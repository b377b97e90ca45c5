/*
 * BaseController subclass whose constructors forward a code with no extra value, an object
 * payload, or an error code.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: PhoneAuthenticationController </p>
 */
public class PhoneAuthenticationController extends BaseController {

	public PhoneAuthenticationController(int code) {
		super(code);
	}

	public PhoneAuthenticationController(int code, Object object) {
		super(code, object);
	}

	public PhoneAuthenticationController(int code, int error_code) {
		super(code, error_code);
	}

}
