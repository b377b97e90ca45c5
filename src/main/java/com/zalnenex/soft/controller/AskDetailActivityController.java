/*
 * Thin BaseController subclass; each of its three constructors forwards the same arguments to the
 * matching super constructor.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: AskDetailActivityController
 * </p>
 */
public class AskDetailActivityController extends BaseController {

	public AskDetailActivityController(int code) {
		super(code);
	}

	public AskDetailActivityController(int code, Object object) {
		super(code, object);
	}

	public AskDetailActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
