/*
 * Thin BaseController subclass whose constructors forward unchanged.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: SelectImageActivityController
 * </p>
 */
public class SelectImageActivityController extends BaseController {

	public SelectImageActivityController(int code) {
		super(code);
	}

	public SelectImageActivityController(int code, Object object) {
		super(code, object);
	}

	/**
	 * error_code is set while object stays null.
	 */
	public SelectImageActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
