/*
 * Adds no state to BaseController and offers only the code and code-plus-object constructors.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: CustomWebViewActivityController
 * </p>
 */
public class CustomWebViewActivityController extends BaseController {

	public CustomWebViewActivityController(int code) {
		super(code);
	}

	public CustomWebViewActivityController(int code, Object object) {
		super(code, object);
	}

}
