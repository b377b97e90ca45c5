/*
 * Subclass of BaseController with no extra state; each constructor calls the matching super
 * constructor.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: OrderDetailActivityController </p>
 */
public class OrderDetailActivityController extends BaseController {

	public OrderDetailActivityController(int code) {
		super(code);
	}

	public OrderDetailActivityController(int code, Object object) {
		super(code, object);
	}
	
	/**
	 * object is left null.
	 */
	public OrderDetailActivityController(int code, int error_code) {
		super(code, error_code);
	}

}
