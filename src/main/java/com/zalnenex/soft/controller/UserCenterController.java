/*
 * BaseController subclass that passes a code and either an object or an error code to its parent.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: UserCenterController </p>
 */
public class UserCenterController extends BaseController {

	public UserCenterController(int code) {
		super(code);
	}

	public UserCenterController(int code, Object object) {
		super(code, object);
	}

	public UserCenterController(int code, int error_code) {
		super(code, error_code);
	}

}
