/*
 * Forwards exceptions delivered by broadcast to MobclickAgent.reportError when the intent's action
 * matches the exception action.
 */
package com.zalnenex.soft.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * Title: CommonBroadCast
 * </p>
 * <p>
 * Description: 异常广播监听
 * </p>
 */
public class CommonBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a null action does not throw; any other action does
		// nothing.
		if ("com.core.library.exception.intent.action".equals(intent.getAction())) {
			// The extra must hold a Throwable, or the cast fails.
			Throwable error = (Throwable) intent.getSerializableExtra("com.core.library.exception.msg");
			MobclickAgent.reportError(context, error);
		}
	}
}
