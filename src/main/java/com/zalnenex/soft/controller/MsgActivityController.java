/*
 * BaseController subclass built from a code, optionally with an object payload.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: MsgActivityController </p>
 */
public class MsgActivityController extends BaseController {

	public MsgActivityController(int code) {
		super(code);
	}

	public MsgActivityController(int code, Object object) {
		super(code, object);
	}

}
