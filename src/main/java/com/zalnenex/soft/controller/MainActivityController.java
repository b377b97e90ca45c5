/*
 * Constructors forward to BaseController; overloads resolve by the second argument's type, a
 * primitive int for an error code and an Object for a payload.
 */
package com.zalnenex.soft.controller;

/**
 * <p>Title: MainActivityController</p>
 * <p>Description: 主页面controller</p>
 */
public class MainActivityController extends BaseController {

	public MainActivityController(int code) {
		super(code);
	}

	public MainActivityController(int code, int error_code) {
		super(code, error_code);
	}

	public MainActivityController(int code, Object object) {
		super(code, object);
	}

}
