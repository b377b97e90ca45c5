/*
 * BaseController subclass that only forwards its constructors.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: OrderCenterFragmentController </p>
 */
public class OrderCenterFragmentController extends BaseController {

	/**
	 * Leaves object null and error_code at its default of 0.
	 */
	public OrderCenterFragmentController(int code) {
		super(code);
	}

	public OrderCenterFragmentController(int code, Object object) {
		super(code, object);
	}

	public OrderCenterFragmentController(int code, int error_code) {
		super(code, error_code);
	}
}
