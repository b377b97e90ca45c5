/*
 * BaseController subclass with only the code and code-plus-object constructors, and no error-code
 * form.
 */
package com.zalnenex.soft.controller;

/**
 * <p>
 * Title: MainActivityDialogController
 * </p>
 */
public class MainActivityDialogController extends BaseController {

	public MainActivityDialogController(int code) {
		super(code);
	}

	public MainActivityDialogController(int code, Object object) {
		super(code, object);
	}

}
