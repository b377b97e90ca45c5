/*
 * Static logging entry point. d and v log under a fixed tag, and t returns a Printer bound to any
 * other tag.
 */
package com.core.library.utils.logger;

import android.util.Log;

/**
 * 简单的日志工具：d/v以"Logger"为tag，有参数时按String.format格式化；t(tag)换tag输出json
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Logger";

    private Logger() {
    }

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static void d(String message, Object... args) {
        Log.d(DEFAULT_TAG, format(message, args));
    }

    public static void v(String message, Object... args) {
        Log.v(DEFAULT_TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        // With no args the message is logged as is, so a % in it is not parsed. With args, a bad
        // format string makes String.format throw.
        return args.length == 0 ? message : String.format(message, args);
    }
}
