package com.zalnenex.soft.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toasts shown through the application context, so a finishing activity does not cut them off.
 * Call on the main thread.
 */
public class ToastUtils {

    public static void mustShow(Context context, String msg) {
        mustShow(context, msg, Toast.LENGTH_SHORT);
    }

    public static void mustShow(Context context, @StringRes int resId) {
        mustShow(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void mustShow(Context context, String msg, int duration) {
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
