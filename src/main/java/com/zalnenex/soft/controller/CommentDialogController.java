/*
 * Forwards a code, and optionally an object, to BaseController; it has no error-code constructor.
 */
package com.zalnenex.soft.controller;

/**
 * <p>Title: CommentDialogController</p>
 */
public class CommentDialogController extends BaseController {

	public CommentDialogController(int code) {
		super(code);
	}

	public CommentDialogController(int code, Object object) {
		super(code, object);
	}

}
