/*
 * Extends BaseController without extra state, passing a code alone, with an object, or with an
 * error code.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: ApplyMoneyController
 * </p>
 */
public class ApplyMoneyController extends BaseController {

	public ApplyMoneyController(int code) {
		super(code);
	}

	public ApplyMoneyController(int code, Object object) {
		super(code, object);
	}

	public ApplyMoneyController(int code, int error_code) {
		super(code, error_code);
	}

}
