/*
 * Subclass of BaseController; each constructor forwards a code plus nothing, an object payload, or
 * an integer error code.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: SettingActivityController
 * </p>
 */
public class SettingActivityController extends BaseController {

	public SettingActivityController(int code) {
		super(code);
	}

	public SettingActivityController(int code, Object object) {
		super(code, object);
	}

	public SettingActivityController(int code, int error_code) {
		super(code, error_code);
	}

}
