/*
 * Carries only BaseController's code, object and error_code; the constructors forward them
 * unchanged.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: AskActivityController
 * </p>
 */
public class AskActivityController extends BaseController {

	public AskActivityController(int code) {
		super(code);
	}

	public AskActivityController(int code, Object object) {
		super(code, object);
	}

	/**
	 * Sets no payload, so object is null.
	 */
	public AskActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
