/*
 * Shows short Snackbars anchored to a view, from either text or a string resource id.
 */
package com.zalnenex.soft.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackUtils {
	
	public static void Show(View v , String msg){
		Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show();
	}
	
	public static void Show(View v , @StringRes int msg){
		Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show();
	}
	
	
}
