/*
 * Reuses the balance layout to show the user's points instead. The last-time line is hidden, the
 * description and button texts are replaced, and the amount view shows a label above the score.
 * bindViews sets an initial score of 0 and refreshData replaces it with the given string; both
 * style only the label part. The button posts a MyIntegralActivityController event with code 3 on
 * the default EventBus rather than opening a screen itself.
 */
package com.zalnenex.soft.ui.view.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.MyIntegralActivityController;
import com.zalnenex.soft.utils.CommonUtils;

import de.greenrobot.event.EventBus;

public class MyIntegralTopView extends FrameLayout {
    private TextView mTv_money;
    private TextView mTv_apply;
    private TextView mTv_last_time;
    private TextView mTv_order_desc;

    public MyIntegralTopView(Context context) {
        super(context);
        init();
    }

    public MyIntegralTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyIntegralTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop on, so this constructor
     * may only be used on that API level or newer.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyIntegralTopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_mybalance_layout, this);
        bindViews();

    }

    public void refreshData(String score_num) {

        String score = getContext().getString(R.string.cf_integral_text);
        // The text is the label, a newline, then the score, and the span covers only the label's
        // characters. For example, a 4-character label with score "120" gives an 8-character
        // string with the span over positions 0 to 3.
        SpannableString sp = new SpannableString(score+"\n"+score_num);
        // TextAppearanceSpan takes its size in pixels, so 16dp is converted first. The null
        // colours leave the TextView's own colour in effect.
        TextAppearanceSpan appearanceSpan1 = new TextAppearanceSpan("monospace", Typeface.NORMAL, CommonUtils.dip2px(getContext(),16), null, null);
        sp.setSpan(appearanceSpan1,0,score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_money.setText(sp);
    }

    private void bindViews() {
        mTv_money = (TextView) findViewById(R.id.tv_money);
        mTv_apply = (TextView) findViewById(R.id.tv_apply);
        mTv_last_time = (TextView) findViewById(R.id.tv_last_time);
        mTv_order_desc = (TextView) findViewById(R.id.tv_order_desc);

        mTv_last_time.setVisibility(View.GONE);
        mTv_order_desc.setText(R.string.cf_score_detail);

        // Same formatting as refreshData but with a placeholder score of 0, so a value is visible
        // before any data arrives.
        String score = getContext().getString(R.string.cf_integral_text);
        SpannableString sp = new SpannableString(score+"\n"+"0");
        TextAppearanceSpan appearanceSpan1 = new TextAppearanceSpan("monospace", Typeface.NORMAL, CommonUtils.dip2px(getContext(),16), null, null);
        sp.setSpan(appearanceSpan1,0,score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_money.setText(sp);

        mTv_apply.setText(R.string.cf_change_money);
        mTv_apply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // What happens next is up to whichever subscriber is registered for
                // MyIntegralActivityController events on the default bus.
                EventBus.getDefault().post(new MyIntegralActivityController(3));
            }
        });

    }
}
