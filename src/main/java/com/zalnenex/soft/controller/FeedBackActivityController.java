/*
 * BaseController subclass; its constructors pass along a code with nothing, an object, or an error
 * code.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: FeedBackActivityController
 * </p>
 */
public class FeedBackActivityController extends BaseController {

	public FeedBackActivityController(int code) {
		super(code);
	}

	public FeedBackActivityController(int code, Object object) {
		super(code, object);
	}

	/**
	 * object stays null.
	 */
	public FeedBackActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
