/*
 * BaseController subclass; its three constructors mirror the parent's, and it holds no extra
 * fields.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: MyRankActivityController </p>
 */
public class MyRankActivityController extends BaseController {

	public MyRankActivityController(int code) {
		super(code);
	}

	public MyRankActivityController(int code, Object object) {
		super(code, object);
	}

	/**
	 * object is left null.
	 */
	public MyRankActivityController(int code, int error_code) {
		super(code, error_code);
	}

}
