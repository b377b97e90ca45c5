/*
 * Adds nothing to BaseController; its constructors forward a code and either an object or an error
 * code.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: MoreActivityController
 * </p>
 */
public class MoreActivityController extends BaseController {

	public MoreActivityController(int code) {
		super(code);
	}

	public MoreActivityController(int code, Object object) {
		super(code, object);
	}

	public MoreActivityController(int code, int error_code) {
		super(code, error_code);
	}

}
