/*
 * Passes its arguments to BaseController unchanged and keeps no state of its own.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: MyIntegralActivityController </p>
 */
public class MyIntegralActivityController extends BaseController {

	public MyIntegralActivityController(int code) {
		super(code);
	}

	public MyIntegralActivityController(int code, Object object) {
		super(code, object);
	}

	/**
	 * The object payload stays null.
	 */
	public MyIntegralActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
