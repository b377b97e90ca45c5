/*
 * Dialog for grabbing an order. It shows the order message from its arguments and counts down at
 * most 59 seconds from the message's server time. One tap on the order area sends a grab request
 * through OrderPresenter. The tag on ll_order_time is the shared state: 1 while a grab is still
 * possible, and 2 once it succeeded, failed or ran out. The result returns as a
 * MainActivityDialogController event, and success, failure and timeout all end in an immediate or
 * delayed handler message that dismisses the dialog.
 */
package com.zalnenex.soft.ui.fragment;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.MainActivityController;
import com.zalnenex.soft.controller.MainActivityDialogController;
import com.zalnenex.soft.presenter.OrderPresenter;
import com.zalnenex.soft.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 抢单主类
 */
public class MainActivityDialog extends BaseForkDialogFragment implements View.OnClickListener
{
    public static final String DATA = "data";
    private Msg msg;
    private ImageLoader imageLoader;
    private TextView mTv_grab_txt;
    private LinearLayout mLl_order_time;
    private ImageView mIv_avatar;
    private TextView mTv_name;
    private TextView mTv_distance;
    private TextView mTv_order_time;
    private TextView mTv_service_type;
    private TextView mTv_service_price;
    private TextView mTv_over_time;
    protected View rootView;
    private OrderPresenter orderPresenter;

    @Override
    public void onStop()
    {
        super.onStop();
        // Posts code 9 to the main activity's controller each time the dialog stops, whether it
        // was dismissed or only hidden.
        EventBus.getDefault().post(new MainActivityController(9));
    }

    @Override
    public void onDestroyView()
    {
        // Drops pending dismiss messages from late or a successful grab, so the handler cannot
        // dismiss after the view is gone.
        handler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    private void initView()
    {
        bindViews();

        imageLoader = ImageLoader.getInstance();

        msg = getArguments().getParcelable(DATA);

        // With no message there is nothing to show or grab, so the dialog closes before renderMsg
        // runs.
        if(msg == null){
            dismiss();
            return;
        }

        renderMsg(msg);

    }

    @Override
    protected void init()
    {
        initView();

        // Views are bound and the countdown started before registering on EventBus; registration
        // happens even when initView dismissed for a missing message.
        EventBus.getDefault().register(this);
    }

    private void renderMsg(Msg msg)
    {
        // The presenter used by onClick for the grab request is created here.
        orderPresenter = new OrderPresenter(getActivity());
        imageLoader.displayImage(msg.user_logo, mIv_avatar, Constants.radiu_90_options);
        mTv_name.setText(msg.user_name);

        String distance_str;
        // Distances above 1000 m are shown in km, e.g. 2500 becomes 2.5 before formatting with
        // Constants.n_0_0; exactly 1000 still shows as 1000m.
        if (msg.distance > 1000)
        {
            float distance = msg.distance * 1f / 1000;
            distance_str = Constants.n_0_0.format(distance) + "km";
        }
        else
        {
            distance_str = msg.distance + "m";
        }
        mTv_distance.setText(getActivity().getString(R.string.cf_distance_me, distance_str));
        mTv_order_time.setText(msg.time);
        // As everywhere else, 1 is "no car" and any other value "with car".
        if(msg.service_type ==1){
            mTv_service_type.setText(R.string.cf_nocar);
        }
        else{
            mTv_service_type.setText(R.string.cf_havecar);
        }
        mTv_service_price.setText(getString(R.string.cf_money, msg.price + ""));

        // Time left is 59 s after msg.systime, measured against the device clock. A message
        // stamped 10 s ago gives 49000 ms, a stamp in the future is capped at 59000, and one more
        // than 59 s old goes straight to late().
        long total_time = msg.systime - new Date().getTime() + 59000;
        if (total_time > 59000)
        {
            total_time = 59000;
        }
        else if (total_time < 0)
        {
            late();
            return;
        }
        // Ticks every second, and each tick updates the seconds label.
        customCountDownTimer = new CustomCountDownTimer(total_time, 1000);

        customCountDownTimer.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // The timer is null when renderMsg returned early, so it is cancelled only if it was
        // created.
        if(customCountDownTimer != null){
            customCountDownTimer.cancel();
        }
    }

    @Override
    public int getLayoutViewId()
    {
        return R.layout.activity_dialog_grab_layout;
    }


    private void bindViews()
    {
        mTv_grab_txt = (TextView) findViewById(R.id.tv_grab_txt);
        mLl_order_time = (LinearLayout) findViewById(R.id.ll_order_time);
        mIv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_distance = (TextView) findViewById(R.id.tv_distance);
        mTv_order_time = (TextView) findViewById(R.id.tv_order_time);
        mTv_service_type = (TextView) findViewById(R.id.tv_service_type);
        mTv_service_price = (TextView) findViewById(R.id.tv_service_price);
        mTv_over_time = (TextView) findViewById(R.id.tv_over_time);

        mLl_order_time.setOnClickListener(this);
        // Tag 1 marks the grab as open; onClick acts only on 1, and the other paths set 2.
        mLl_order_time.setTag(1);
    }

    /**
     * Created in renderMsg; it stays null when the message is missing or already expired.
     */
    CustomCountDownTimer customCountDownTimer;

    @Override
    public void onClick(View v)
    {
        int tag = (int) v.getTag();
        switch (tag)
        {
            case 1:
                // 点击抢单
                orderPresenter.grabOrder(msg.grab_id);
                // Disabling the view blocks a second request while the first is pending, because
                // the tag stays 1 until the result event.
                v.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Message 1 dismisses the dialog; onFinish sends it at once, while late and a successful grab
     * send it after 3 s.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    MainActivityDialog.this.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared end state for an expired or failed grab: sets the tag to 2, greys the button, stops
     * the timer and closes the dialog 3 s later.
     */
    private void late()
    {
        mLl_order_time.setTag(2);
        mLl_order_time.setBackgroundResource(R.drawable.grey_cricle);
        if (customCountDownTimer != null)
        {
            customCountDownTimer.cancel();
        }
        mTv_over_time.setVisibility(View.GONE);
        mTv_grab_txt.setText(R.string.cf_grab_last);
        mTv_over_time.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    private class CustomCountDownTimer extends CountDownTimer
    {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CustomCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Whole seconds rounded down, so 48990 ms left shows 48.
            mTv_over_time.setText(getString(R.string.cf_second, ("" + millisUntilFinished / 1000)));
        }

        /**
         * Same end state as late, except the dismiss message is sent at once instead of after 3 s.
         */
        @Override
        public void onFinish()
        {
            mLl_order_time.setBackgroundResource(R.drawable.grey_cricle);
            mTv_grab_txt.setText(R.string.cf_grab_last);
            mTv_over_time.setVisibility(View.GONE);
            mLl_order_time.setTag(2);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Result of the grab request, delivered on the main thread. Code 1 with wrapper code 0 means
     * the order was taken; any other wrapper code is handled by late().
     */
    public void onEventMainThread(MainActivityDialogController event)
    {
        switch (event.code)
        {
            case 1:
                mLl_order_time.setTag(2);
                BeanWrapper beanWrapper = (BeanWrapper) event.object;
                if (beanWrapper.code == 0)
                {
                    mLl_order_time.setBackgroundResource(R.drawable.blue_cricle);
                    if (customCountDownTimer != null)
                    {
                        customCountDownTimer.cancel();
                    }
                    mTv_over_time.setVisibility(View.GONE);
                    mTv_grab_txt.setText(R.string.cf_grab_success);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
                else
                {
                    late();
                }
                break;
            // On a common error only the tag moves to 2; the countdown keeps running, and the
            // dialog closes when it finishes.
            case BaseController.COMMONERRORCODE:

                mLl_order_time.setTag(2);

                break;
            default:
                break;
        }
    }
}
