/*
 * Forwards a code, object or error code to BaseController; errorCode here is stored in the
 * parent's error_code field.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: PersonMsgActivityController </p>
 */
public class PersonMsgActivityController extends BaseController {

	public PersonMsgActivityController(int code) {
		super(code);
	}

	public PersonMsgActivityController(int code, Object object) {
		super(code, object);
	}
	
	public PersonMsgActivityController(int code, int errorCode) {
		super(code, errorCode);
	}

}
