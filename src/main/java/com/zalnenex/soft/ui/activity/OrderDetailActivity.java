/*
 * Shows one order in detail and drives its service flow. The OrderEntity from the intent fills the
 * header at once and supplies the order_id for the detail request. Replies reach
 * onEventMainThread: code 1 renders the OrderDetail through renderOrder, code 2 handles a status
 * change, code 3 opens the comment dialog and code 4 refetches. renderOrder sets the action button
 * from the order status and starts a CustomDownTime that counts down to the service start or to
 * the end of the service term, measured against the server time in the reply.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Comment;
import com.zalnenex.soft.bean.OrderDetail;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.controller.OrderDetailActivityController;
import com.zalnenex.soft.presenter.OrderPresenter;
import com.zalnenex.soft.ui.fragment.CommentDialog;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;
import com.zalnenex.soft.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Key of the intent extra holding the OrderEntity; also reused as the argument key for the
     * OrderDetail handed to CommentDialog.
     */
    public static final String DATA = "data";
    private ImageView mIv_avatar;
    private TextView mTv_name;
    private ImageView mIv_phone;
    private TextView mTv_order_time;
    private TextView mTv_service_type;
    private TextView mTv_car_info;
    private ImageView mIv_coache_avatar;
    private TextView mTv_coach_name;

    private TextView mTv_coach_school;
    private TextView mTv_guide;
    private TextView mTv_age;
    private TextView mTv_teach_age;
    private TextView mTv_car_age;
    private TextView mTv_car_model;
    private TextView mTv_car_card;
    private TextView mTv_play_money;
    private TextView mTv_total_money;
    private TextView mTv_order_num;
    private TextView mTv_phone_num;
    private TextView mTv_scene_type;
    private EditText mEt_order_num;
    private Button mBtn_start_service;
    private RatingBar mRb_star;

    /**
     * Order summary read from the intent; its order_id is used for every detail fetch and status
     * change.
     */
    private OrderEntity mOrderEntity;
    /**
     * Last detail rendered by renderOrder; null until the first successful code 1 reply.
     */
    private OrderDetail mOrderDetail;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private OrderPresenter orderPresenter;
    /**
     * The active countdown, replaced on each render and kept so it can be cancelled before a new
     * one starts and in onDestroy.
     */
    private CustomDownTime mCustomDownTime;
    private TextView mTv_count_down_time;
    private TextView mTv_total;
    private TextView mTv_play;
    private View mLl_count_down_parent;
    private View mLl_status0_parent;
    private RelativeLayout mLl_info;
    private LinearLayout mLl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        // bindViews also reads the intent and starts the detail request, so it must run after
        // setContentView, when the views it looks up exist.
        bindViews();
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(R.string.cf_order_detail);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);

    }

    /**
     * Looks up every view and creates the presenter. It starts loading only when the intent
     * carries an OrderEntity; without the extra no request is sent and the screen stays unfilled.
     */
    private void bindViews() {
        mTv_count_down_time = (TextView) this.findViewById(R.id.tv_count_down_time);
        mLl_count_down_parent = this.findViewById(R.id.ll_count_down_parent);
        mLl_status0_parent = this.findViewById(R.id.ll_status0_parent);
        mLl_title = (LinearLayout) this.findViewById(R.id.ll_title);
        mIv_avatar = (ImageView) this.findViewById(R.id.iv_avatar);
        mTv_name = (TextView) this.findViewById(R.id.tv_name);
        mIv_phone = (ImageView) this.findViewById(R.id.iv_phone);
        mLl_info = (RelativeLayout) this.findViewById(R.id.ll_info);
        mTv_order_time = (TextView) this.findViewById(R.id.tv_order_time);
        mTv_service_type = (TextView) this.findViewById(R.id.tv_service_type);
        mTv_car_info = (TextView) this.findViewById(R.id.tv_car_info);
        mIv_coache_avatar = (ImageView) this.findViewById(R.id.iv_coache_avatar);
        mTv_coach_name = (TextView) this.findViewById(R.id.tv_coach_name);
        mTv_coach_school = (TextView) this.findViewById(R.id.tv_coach_school);
        mTv_guide = (TextView) this.findViewById(R.id.tv_guide);
        mTv_age = (TextView) this.findViewById(R.id.tv_age);
        mTv_teach_age = (TextView) this.findViewById(R.id.tv_teach_age);
        mTv_car_age = (TextView) this.findViewById(R.id.tv_car_age);
        mTv_car_model = (TextView) this.findViewById(R.id.tv_car_model);
        mTv_car_card = (TextView) this.findViewById(R.id.tv_car_card);
        mTv_play = (TextView) this.findViewById(R.id.tv_play);
        mTv_play_money = (TextView) this.findViewById(R.id.tv_play_money);
        mTv_total = (TextView) this.findViewById(R.id.tv_total);
        mTv_total_money = (TextView) this.findViewById(R.id.tv_total_money);
        mTv_order_num = (TextView) this.findViewById(R.id.tv_order_num);
        mTv_phone_num = (TextView) this.findViewById(R.id.tv_phone_num);
        mTv_scene_type = (TextView) this.findViewById(R.id.tv_scene_type);
        mEt_order_num = (EditText) this.findViewById(R.id.et_order_num);
        mBtn_start_service = (Button) this.findViewById(R.id.btn_start_service);
        mRb_star = (RatingBar) this.findViewById(R.id.rb_star);
        orderPresenter = new OrderPresenter(this);
        mOrderEntity = this.getIntent().getParcelableExtra(DATA);
        if (mOrderEntity != null) {
            initData();
        }
    }

    /**
     * Requests the full detail and fills the header from the OrderEntity alone, so the user, time
     * slot, scene, service type and car info show before the reply arrives. The loading bar stays
     * until an event dismisses it. This is also called again after a successful start of service,
     * to refetch the detail.
     */
    private void initData() {

        orderPresenter.getOrderDetail(mOrderEntity.order_id);
        imageLoader.displayImage(mOrderEntity.user_logo, mIv_avatar, Constants.img_options);
        mTv_name.setText(mOrderEntity.user_name);

        int s_time = mOrderEntity.stime;
        int e_time = mOrderEntity.etime;
        mTv_scene_type.setText(getString(R.string.cf_scene, CommonUtils.getNotNullString(mOrderEntity.scene)));

        // Hours are padded to two digits: stime 8 and etime 10 give "08:00-10:00". Any value above
        // 9 is used as is.
        String s_time_str;
        if (s_time > 9) {
            s_time_str = s_time + ":00";
        } else {
            s_time_str = "0" + s_time + ":00";
        }
        String e_time_str;
        if (e_time > 9) {
            e_time_str = e_time + ":00";
        } else {
            e_time_str = "0" + e_time + ":00";
        }

        mTv_order_time.setText(getString(R.string.cf_order_time, s_time_str + "-" + e_time_str));
        String service_type;
        // Only service_type 1 maps to the no-car text; every other value, including 0, shows the
        // with-car text.
        if (mOrderEntity.service_type == 1) {
            service_type = getString(R.string.cf_nocar);
        } else {

            service_type = getString(R.string.cf_havecar);
        }
        mTv_service_type.setText(getString(R.string.cf_service_type, service_type));
        String cad_info = mOrderEntity.car_info;
        // A null or empty car_info shows the cf_none text instead.
        if (StringUtils.isEmpty(cad_info)) {
            cad_info = getString(R.string.cf_none);
        }
        mTv_car_info.setText(getString(R.string.cf_car_info, cad_info));
        showLoaddingBar();
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_phone:
                // The number comes from the view's tag, so a view with no tag or an empty one
                // shows a snackbar instead of dialing.
                String phone = (String) v.getTag();
                if (StringUtils.isEmpty(phone)) {
                    SnackUtils.Show(v, R.string.cf_no_phone);
                } else {
                    CommonUtils.callPhone(getApplication(), phone);
                }
                break;
        }
    }

    public void onEventMainThread(OrderDetailActivityController event) {
        super.commonEvent(event);
        switch (event.code) {
            // Code 1 is the detail reply.
            case 1:
                dismissLoaddingBar();
                BeanWrapper<OrderDetail> result = (BeanWrapper<OrderDetail>) event.object;
                OrderDetail orderDetail = result.data;
                // Null data is checked before the result code, so a reply without data shows the
                // generic cf_order_error text even when the server sent its own msg. A non-zero
                // code with data shows msg instead; both cases close the screen.
                if (orderDetail == null) {
                    ToastUtils.mustShow(getApplicationContext(), R.string.cf_order_error);
                    finish();
                } else if (result.code == 0) {
                    renderOrder(orderDetail, result);
                } else {
                    ToastUtils.mustShow(getApplicationContext(), result.msg);
                    finish();
                }
                break;

            // Code 2 answers the changeOrderStatus call made by the status 3 button.
            case 2:
                dismissLoaddingBar();
                BeanWrapper<OrderDetail> result_order = (BeanWrapper<OrderDetail>) event.object;
                if (result_order.code == 0) {
                    // The status read here belongs to mOrderDetail, which is the same object the
                    // button listener captured in renderOrder. Setting it to 4 below therefore
                    // sends the next button tap to the status 4 branch even before a fresh render
                    // arrives. initData refetches the detail, so a code 1 render with the server's
                    // status follows.
                    switch (mOrderDetail.status) {
                        case 3:
                            initData();
                            mBtn_start_service.setText(R.string.cf_service_starting);
                            mBtn_start_service.setBackgroundResource(R.drawable.blue_bg_1a82fb_4dp_radius);
                            mLl_count_down_parent.setVisibility(View.VISIBLE);
                            mLl_status0_parent.setVisibility(View.GONE);
                            mOrderDetail.status = 4;
                            break;
                        default:
                            break;
                    }
                }
                // The server message is shown whether or not the change succeeded.
                SnackUtils.Show(mBtn_start_service, result_order.msg);
                break;

            // Code 3 carries the comment tags requested by the status 5 button. The dialog gets
            // the order detail under DATA and the tags under "TAGS", and it is not shown if no
            // detail has been rendered yet.
            case 3:
                dismissLoaddingBar();
                Comment comment = (Comment) event.object;
                CommentDialog commentDialog = new CommentDialog();
                Bundle data = new Bundle();
                if (mOrderDetail != null) {
                    data.putParcelable(DATA, mOrderDetail);
                    data.putParcelable("TAGS", comment);
                    commentDialog.setArguments(data);
                    commentDialog.show(getSupportFragmentManager(), "");
                }
                break;
            // Code 4 refetches the detail without showing the loading bar.
            case 4:
                orderPresenter.getOrderDetail(mOrderEntity.order_id);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the coach, price and hotline parts, then wires the buttons and sets the status view.
     * result is needed only for its server time, which both countdowns measure against. Each call
     * replaces the previous listeners, so status-dependent behaviour follows the latest render.
     */
    private void renderOrder(final OrderDetail orderDetail, BeanWrapper<OrderDetail> result) {
        mOrderDetail = orderDetail;
        imageLoader.displayImage(orderDetail.coach_detail.user_logo, mIv_coache_avatar, Constants.img_options);
        mTv_coach_name.setText(orderDetail.coach_detail.user_name);
        mRb_star.setRating(orderDetail.getCoach_detail().grade);
        mTv_coach_school.setText(orderDetail.coach_detail.organi);
        mTv_guide.setText(orderDetail.coach_detail.title);
        // Concatenating with "" turns the numeric values into strings for the format arguments.
        mTv_age.setText(getString(R.string.cf_age, "" + orderDetail.coach_detail.age));
        mTv_teach_age.setText(getString(R.string.cf_grade_age, "" + orderDetail.coach_detail.teach_age));
        mTv_car_age.setText(getString(R.string.cf_car_age, "" + orderDetail.coach_detail.driving_age));
        mTv_car_model.setText(getString(R.string.cf_car_model, CommonUtils.getNotNullString(orderDetail.coach_detail.car_type)));
        mTv_car_card.setText(getString(R.string.cf_car_number, CommonUtils.getNotNullString(orderDetail.coach_detail.plate_number)));
        mTv_play_money.setText(getString(R.string.cf_money, "" + orderDetail.order.coach_amount));
        mTv_total_money.setText(getString(R.string.cf_money, "" + orderDetail.order.total_amount));
        mTv_order_num.setText(getString(R.string.cf_order_num, orderDetail.order.order_no));
        // The hotline text is parsed as HTML, so the cf_service_hotline resource can carry markup.
        mTv_phone_num.setText(Html.fromHtml(getString(R.string.cf_service_hotline, orderDetail.service_hotline)));
        // The listener reads mOrderDetail at tap time, so it dials the user mobile from the latest
        // render.
        mIv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderDetail!=null){
                    CommonUtils.callPhone(OrderDetailActivity.this, mOrderDetail.getUser().getMobile());
                }

            }
        });

        // The status is also stored as the button's tag.
        mBtn_start_service.setTag(orderDetail.status);
        // Re-enabled on every render because statuses 1, 2, 6, 7 and 8 below disable the button,
        // and a later render may bring a status that needs it.
        mBtn_start_service.setClickable(true);

        mBtn_start_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dispatches on the status of the captured detail; statuses without a case here,
                // such as 1 and 2, make a tap do nothing.
                switch (orderDetail.status) {
                    case 3:
                        // The trimmed order number must be non-empty before the change is sent;
                        // blank input only shows a prompt.
                        String num = mEt_order_num.getText().toString().trim();
                        if (TextUtils.isEmpty(num)) {
                            SnackUtils.Show(v, R.string.cf_input_order_num);
                        } else {

                            // The service countdown starts with the status 4 render that follows
                            // an accepted start.
                            orderPresenter.changeOrderStatus(mOrderEntity.order_id, 1, num);
                            showLoaddingBar();
                        }
                        break;
                    case 4:
                        // A tap in status 4 only reapplies the in-service label and colour.
                        mBtn_start_service.setText(R.string.cf_service_starting);
                        mBtn_start_service.setBackgroundResource(R.drawable.blue_bg_1a82fb_4dp_radius);
                        break;

                    case 5:
                        if (mOrderDetail != null) {
                            // The tags come back as event code 3, which opens the comment dialog.
                            orderPresenter.getCommentTags(mOrderDetail.order_id);
                            mBtn_start_service.setText(R.string.cf_service_stop);
                            mBtn_start_service.setBackgroundResource(R.drawable.yellow_f3a235_4dp_radius);
                        }
                        break;

                }


            }
        });

        // One countdown at a time: the one of an earlier render stops here.
        if (mCustomDownTime != null) {
            mCustomDownTime.cancel();
        }
        // Statuses 1, 2 and 6 to 8 leave the button unclickable, while status 5 keeps it clickable
        // for the comment flow. A status outside 1 to 8 matches no case, so labels and visibility
        // stay as the previous render or the layout left them.
        switch (orderDetail.status) {
            case 1:
                mBtn_start_service.setText(R.string.cf_service_tradeclose);
                mBtn_start_service.setClickable(false);
                mBtn_start_service.setBackgroundResource(R.drawable.yellow_f3a235_4dp_radius);
                mLl_status0_parent.setVisibility(View.GONE);
                break;
            case 2:
                mBtn_start_service.setText(R.string.cf_service_tradenopay);
                mBtn_start_service.setClickable(false);
                mBtn_start_service.setBackgroundResource(R.drawable.yellow_f3a235_4dp_radius);
                mLl_status0_parent.setVisibility(View.GONE);
                break;
            case 3:
                mLl_count_down_parent.setVisibility(View.VISIBLE);
                mLl_status0_parent.setVisibility(View.VISIBLE);
                mBtn_start_service.setText("开始服务");

                // Time to service_start, measured against the server time in the reply, not the
                // device clock.
                long total_time1 = orderDetail.service_start - result.getSystime().getTime();
                // startService false makes onTick use the cf_start_time text. If service_start has
                // already passed, total_time1 is not positive, so CountDownTimer finishes at once
                // without a tick and the text stays unchanged.
                mCustomDownTime = new CustomDownTime(total_time1, 1000L, false);
                mCustomDownTime.start();
                break;
            case 4:

                mLl_count_down_parent.setVisibility(View.VISIBLE);
                mLl_status0_parent.setVisibility(View.GONE);
                mBtn_start_service.setText(R.string.cf_service_starting);
                mBtn_start_service.setBackgroundResource(R.drawable.blue_bg_1a82fb_4dp_radius);

                // Example: service_term 2 with service_start 30 minutes before the server time
                // gives 7,200,000 - 1,800,000 = 5,400,000 ms, shown as 1 h 30 min. The 60L factors
                // keep the product in long arithmetic.
                long time = result.getSystime().getTime() - orderDetail.service_start;
                long total_time = orderDetail.service_term * 60L * 60L * 1000L - time;
                // Remaining time is the term minus the time elapsed since service_start; the values
                // fill the cf_count_down_time text.
                mCustomDownTime = new CustomDownTime(total_time, 1000L, true);
                mCustomDownTime.start();

                break;
            case 5:
                mBtn_start_service.setText(R.string.cf_service_stop);
                mBtn_start_service.setBackgroundResource(R.drawable.yellow_f3a235_4dp_radius);
                mLl_count_down_parent.setVisibility(View.VISIBLE);
                mLl_status0_parent.setVisibility(View.GONE);

                // Ended statuses show a fixed zero reading instead of running a timer.
                mTv_count_down_time.setText(getString(R.string.cf_count_down_time, 0, 0));
                break;
            case 6:
                mBtn_start_service.setClickable(false);
                mBtn_start_service.setText(R.string.cf_service_tradecomplete);
                mBtn_start_service.setBackgroundResource(R.drawable.yellow_f3a235_4dp_radius);
                mLl_count_down_parent.setVisibility(View.VISIBLE);
                mLl_status0_parent.setVisibility(View.GONE);
                mTv_count_down_time.setText(getString(R.string.cf_count_down_time, 0, 0));
                break;

            case 7:

                mBtn_start_service.setClickable(false);
                mBtn_start_service.setText(R.string.cf_service_tradecancle);
                mBtn_start_service.setBackgroundResource(R.drawable.yellow_f3a235_4dp_radius);
                mLl_count_down_parent.setVisibility(View.VISIBLE);
                mLl_status0_parent.setVisibility(View.GONE);
                mTv_count_down_time.setText(getString(R.string.cf_count_down_time, 0, 0));
                break;

            case 8:
                mBtn_start_service.setClickable(false);
                mBtn_start_service.setText("未服务");
                mBtn_start_service.setBackgroundResource(R.drawable.yellow_f3a235_4dp_radius);
                mLl_count_down_parent.setVisibility(View.VISIBLE);
                mLl_status0_parent.setVisibility(View.GONE);
                mTv_count_down_time.setText(getString(R.string.cf_count_down_time, 0, 0));
                break;
        }

    }


    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the text view after the activity is gone.
        super.onDestroy();
        if (mCustomDownTime != null) {
            mCustomDownTime.cancel();
        }
    }

    /**
     * CountDownTimer whose ticks write the remaining hours and minutes into mTv_count_down_time;
     * startService chooses between the service-remaining text and the time-to-start text.
     */
    private class CustomDownTime extends CountDownTimer {

        /**
         * True for the running-service countdown of status 4, false for the wait before the start
         * in status 3.
         */
        private boolean startService;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CustomDownTime(long millisInFuture, long countDownInterval, boolean startService) {
            super(millisInFuture, countDownInterval);
            this.startService = startService;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Minutes are truncated, so the reading rounds down: 5,399,999 ms gives total_m 89,
            // shown as 1 h 29 min, while 5,400,000 ms gives 1 h 30 min. With a 1000 ms interval
            // the text is rewritten every second but changes once a minute.
            int total_m = (int) (millisUntilFinished / 1000 / 60);
            int h = total_m / 60;
            int m = total_m % 60;
            if (startService) {
                mTv_count_down_time.setText(getString(R.string.cf_count_down_time, h, m));
            } else {

                mTv_count_down_time.setText(getString(R.string.cf_start_time, h, m));
            }

        }

        @Override
        public void onFinish() {

        }
    }
}
