/*
 * Forwards to BaseController; its errorCode argument lands in the parent's error_code field, with
 * object left null.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: WellComeActivityController
 * </p>
 */
public class WellComeActivityController extends BaseController {

	public WellComeActivityController(int code) {
		super(code);
	}

	public WellComeActivityController(int code, Object object) {
		super(code, object);
	}
	
	public WellComeActivityController(int code, int errorCode) {
		super(code, errorCode);
	}

}
