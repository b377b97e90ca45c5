/*
 * Adds no state to BaseController; it is built from a code, optionally with an object.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: ProtocolActivityController
 * </p>
 */
public class ProtocolActivityController extends BaseController {

	public ProtocolActivityController(int code) {
		super(code);
	}

	public ProtocolActivityController(int code, Object object) {
		super(code, object);
	}
}
