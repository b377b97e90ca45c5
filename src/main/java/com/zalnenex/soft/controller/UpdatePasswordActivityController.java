/*
 * BaseController subclass with no members of its own.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: UpdatePasswordActivityController
 * </p>
 */
public class UpdatePasswordActivityController extends BaseController {

	/**
	 * Through BaseController this sets object to null, and error_code keeps 0.
	 */
	public UpdatePasswordActivityController(int code) {
		super(code);
	}

	public UpdatePasswordActivityController(int code, Object object) {
		super(code, object);
	}

	public UpdatePasswordActivityController(int code, int error_code) {
		super(code, error_code);
	}

}
