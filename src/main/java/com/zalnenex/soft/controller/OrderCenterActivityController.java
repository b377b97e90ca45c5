/*
 * Forwards to BaseController; a primitive int second argument selects the error-code constructor,
 * and any other object selects the payload one.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: OrderCenterActivityController </p>
 */
public class OrderCenterActivityController extends BaseController {

	public OrderCenterActivityController(int code) {
		super(code);
	}

	public OrderCenterActivityController(int code, Object object) {
		super(code, object);
	}

	public OrderCenterActivityController(int code, int error_code) {
		super(code, error_code);
	}
}
