/*
 * Adds nothing to BaseController; its constructors only forward.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: AskGrabFragmentController </p>
 */
public class AskGrabFragmentController extends BaseController {

	/**
	 * Yields object null and error_code 0.
	 */
	public AskGrabFragmentController(int code) {
		super(code);
	}

	public AskGrabFragmentController(int code, Object object) {
		super(code, object);
	}

	public AskGrabFragmentController(int code, int error_code) {
		super(code, error_code);
	}
}
