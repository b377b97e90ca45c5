/*
 * Shows each Msg's content as a text row and, when the message has a relation_url, opens that URL
 * in CustomWebViewActivity on tap.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.ui.activity.CustomWebViewActivity;
import com.core.library.adapter.CommonAdapter;
import com.core.library.adapter.ViewHolder;

/**
 * 消息中心的的适配器
 */

public class MsgCenterAdapter extends CommonAdapter<Msg> implements View.OnClickListener {
    public MsgCenterAdapter(Context context, @LayoutRes int itemLayoutId) {
        super(context, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, Msg item) {
        TextView tv_msg = helper.getView(R.id.tv_msg);
        tv_msg.setText(item.content);
        // The item travels on the view's tag so one shared listener, the adapter itself, can tell
        // which message was tapped.
        tv_msg.setTag(item);
        if (item.relation_url != null) {
            tv_msg.setClickable(true);
            tv_msg.setOnClickListener(this);
        } else {
            tv_msg.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Reads back the Msg stored as the tag in convert and passes its URL under the "web_url"
        // extra.
        Msg msg = (Msg) v.getTag();
        Intent intent = new Intent(mContext, CustomWebViewActivity.class);
        intent.putExtra("web_url", msg.relation_url);
        mContext.startActivity(intent);
    }
}
