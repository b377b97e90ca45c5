/*
 * BaseController subclass with two constructors: code alone, or code with an object payload.
 */
package com.zalnenex.soft.controller;

/**
 * <p> Title: BaiduMapActivityController </p>
 */
public class BaiduMapActivityController extends BaseController {

	public BaiduMapActivityController(int code) {
		super(code);
	}

	public BaiduMapActivityController(int code, Object object) {
		super(code, object);
	}

}
