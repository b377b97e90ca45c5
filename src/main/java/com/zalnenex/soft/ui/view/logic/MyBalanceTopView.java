/*
 * Compound view showing the user's balance and last withdrawal time, with a withdraw button that
 * opens ApplyMoneyActivity. Every constructor inflates the layout into this frame and binds the
 * views. refreshData stores the UserBalance, formats both texts, and enables the button only for a
 * positive balance. Until refreshData has supplied a balance, the button is unclickable and its
 * handler does nothing.
 */
package com.zalnenex.soft.ui.view.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.UserBalance;
import com.zalnenex.soft.ui.activity.ApplyMoneyActivity;
import com.zalnenex.soft.utils.CommonUtils;

public class MyBalanceTopView extends FrameLayout {
    private TextView mTv_money;
    private TextView mTv_apply;
    private TextView mTv_last_time;
    private TextView mTv_order_desc;
    private UserBalance mUserBalance;

    public MyBalanceTopView(Context context) {
        super(context);
        init();
    }

    public MyBalanceTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyBalanceTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop on, so this constructor
     * may only be used on that API level or newer.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyBalanceTopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this as the parent attaches the layout's children directly to this
        // FrameLayout, so findViewById in bindViews can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_mybalance_layout, this);
        bindViews();

    }

    public void refreshData(UserBalance userBalance) {
        mUserBalance = userBalance;
        // userBalance must be non-null. The formatted amount is inserted as an argument into the
        // cf_money format string.
        mTv_money.setText(getResources().getString(R.string.cf_money, ""+CommonUtils.formatNumber(userBalance.money)));
        mTv_last_time.setText(getResources().getString(R.string.cf_last_apply,userBalance.last_withdraw_time));

        // A zero or negative balance disables the button and greys it out. A positive one enables
        // it with the layout's green background.
        if (mUserBalance.money <= 0.0) {
            mTv_apply.setClickable(false);
            mTv_apply.setBackgroundResource(R.drawable.grey_cccccc_4dp_radius_shape);
        } else {
            mTv_apply.setClickable(true);
            mTv_apply.setBackgroundResource(R.drawable.green_15c115_4dp_radius_shape);
        }

    }

    private void bindViews() {
        mTv_money = (TextView) findViewById(R.id.tv_money);
        mTv_apply = (TextView) findViewById(R.id.tv_apply);
        mTv_last_time = (TextView) findViewById(R.id.tv_last_time);
        mTv_order_desc = (TextView) findViewById(R.id.tv_order_desc);

        mTv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserBalance != null) {

                    Intent intent = new Intent(getContext(), ApplyMoneyActivity.class);
                    // The "money" extra carries the amount in the same formatted form that is
                    // shown on screen.
                    intent.putExtra("money",CommonUtils.formatNumber(mUserBalance.money));
                    getContext().startActivity(intent);
                }
            }
        });

        // setOnClickListener makes a view clickable, so this call has to come after it to keep the
        // button disabled until refreshData sees a positive balance.
        mTv_apply.setClickable(false);
    }
}
