/*
 * Holds BaseController's fields only and adds no behaviour.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: AskMyFragmentController
 * </p>
 */
public class AskMyFragmentController extends BaseController {

	public AskMyFragmentController(int code) {
		super(code);
	}

	public AskMyFragmentController(int code, Object object) {
		super(code, object);
	}

	/**
	 * error_code is set and object is left null.
	 */
	public AskMyFragmentController(int code, int error_code) {
		super(code, error_code);
	}
}
