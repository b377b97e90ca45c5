/*
 * Logs JSON text under one tag, indented for reading. Whitespace-only or unparsable input is
 * logged as a note or error instead.
 */
package com.core.library.utils.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以指定tag输出日志，由Logger.t(tag)得到
 */
public class Printer {
    private static final int JSON_INDENT = 4;
    private final String tag;

    Printer(String tag) {
        this.tag = tag;
    }

    /**
     * 缩进格式化后输出json；不是对象或数组时原样输出并记一条错误
     */
    public void json(String json) {
        // A null or whitespace-only string logs a note and stops.
        if (json == null || json.trim().length() == 0) {
            Log.d(tag, "Empty/Null json content");
            return;
        }
        String trimmed = json.trim();
        try {
            // The first character after trimming picks the parser. "[1,2]" is printed as an array,
            // "42" logs an error without an exception, and a parse failure logs with its stack
            // trace.
            if (trimmed.startsWith("{")) {
                Log.d(tag, new JSONObject(trimmed).toString(JSON_INDENT));
                return;
            }
            if (trimmed.startsWith("[")) {
                Log.d(tag, new JSONArray(trimmed).toString(JSON_INDENT));
                return;
            }
            Log.e(tag, "Invalid Json: " + json);
        } catch (JSONException e) {
            Log.e(tag, "Invalid Json: " + json, e);
        }
    }
}
