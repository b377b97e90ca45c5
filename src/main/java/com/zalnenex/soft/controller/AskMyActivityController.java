/*
 * BaseController subclass whose constructors choose between an object payload and an error code
 * for the given code.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: AskMyActivityController
 * </p>
 */
public class AskMyActivityController extends BaseController {

	public AskMyActivityController(int code) {
		super(code);
	}

	public AskMyActivityController(int code, Object object) {
		super(code, object);
	}

	public AskMyActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
