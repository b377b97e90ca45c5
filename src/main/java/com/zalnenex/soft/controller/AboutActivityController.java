/*
 * Subclass of BaseController with no fields of its own; each constructor hands its arguments
 * straight up.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: AboutActivityController
 * </p>
 */
public class AboutActivityController extends BaseController {

	public AboutActivityController(int code) {
		super(code);
	}

	public AboutActivityController(int code, Object object) {
		super(code, object);
	}

	/**
	 * The object payload stays null here.
	 */
	public AboutActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
