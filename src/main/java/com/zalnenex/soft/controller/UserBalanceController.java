/*
 * Forwards its three constructor forms to BaseController and adds no fields.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: UserBalanceController
 * </p>
 */
public class UserBalanceController extends BaseController {

	public UserBalanceController(int code) {
		super(code);
	}

	public UserBalanceController(int code, Object object) {
		super(code, object);
	}

	/**
	 * object stays null.
	 */
	public UserBalanceController(int code, int error_code) {
		super(code, error_code);
	}

}
