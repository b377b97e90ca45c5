/*
 * Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface), which no
 * registry serves. It keeps only the members the app calls, and delivers a pushed custom
 * message the way the service does: as the MESSAGE_RECEIVED broadcast to the app's receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean stopped = true;
    private static String registrationId;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        stopped = false;
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static String getUdid(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    /**
     * What the push service does when a custom message arrives for this device.
     */
    public static void deliverMessage(Context context, String message) {
        if (stopped) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
