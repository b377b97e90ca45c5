/*
 * Serializable value pairing an int code with either an Object payload or an int error code.
 */
package com.zalnenex.soft.controller;

import java.io.Serializable;

public class BaseController implements Serializable {

	public static final int COMMONERRORCODE = -1;
	
	public int code;
	
	public Object object;

	/**
	 * Stays 0 unless the error-code constructor sets it.
	 */
	public int error_code = 0;

	public BaseController(int code) {
		this(code, null);
	}

	public BaseController(int code, Object object) {
		this.code = code;
		this.object = object;
	}

	/**
	 * object is left null.
	 */
	public BaseController(int code, int error_code) {
		this.code = code;
		this.error_code = error_code;
	}

}
