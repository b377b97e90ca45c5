/*
 * Handles push broadcasts, but only the custom-message action is acted on, and its JSON payload is
 * parsed into a Msg. If something is subscribed to MainActivityController events, the message is
 * posted on the default EventBus with code 8. Otherwise MainActivity is started with GETORDER set
 * and the message as the "data" extra.
 */
package coach.com.extraservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.controller.MainActivityController;
import com.zalnenex.soft.ui.activity.MainActivity;

import de.greenrobot.event.EventBus;

/**
 * Broadcast receiver for push events: a pushed order message goes to the home screen's grab dialog.
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Msg msg = JSON.parseObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), Msg.class);
            if (EventBus.getDefault().hasSubscriberForEvent(MainActivityController.class)) {
                EventBus.getDefault().post(new MainActivityController(8, msg));
            } else {
                Intent main = new Intent(context, MainActivity.class);
                // Needed because the receiver's Context is not an Activity, and starting an
                // activity from such a Context requires a new task.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                main.putExtra(MainActivity.GETORDER, true);
                main.putExtra("data", msg);
                context.startActivity(main);
            }
        }
    }
}
