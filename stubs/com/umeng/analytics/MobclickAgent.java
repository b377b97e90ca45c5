/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): nothing is sent
 * anywhere; reported errors are kept in memory so that they can be seen.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<Throwable> reportedErrors = new ArrayList<>();

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static synchronized void reportError(Context context, Throwable error) {
        reportedErrors.add(error);
    }

    public static synchronized List<Throwable> getReportedErrors() {
        return new ArrayList<>(reportedErrors);
    }
}
