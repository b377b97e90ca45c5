/*
 * Binds OrderEntity rows showing customer, price, address, car, service type, distance, booked
 * hour range and a status line. It also handles taps on the phone icon and the row body. The
 * status line depends on mNowDate, which callers update through refreshDate; for status 3 it shows
 * the hours and minutes left until the booked start hour. One OrderOnClick instance serves every
 * row and reads the phone number or the whole entity back from view tags set in convert.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.ui.activity.BaiduMapActivity;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;
import com.core.library.ExceptionManager;
import com.core.library.adapter.CommonAdapter;
import com.core.library.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单适配器
 */

public class OrderAdapter extends CommonAdapter<OrderEntity> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private OrderOnClick orderOnClick;
    /**
     * Reference time for the countdown; it changes only through refreshDate.
     */
    private Date mNowDate = new Date();
    /**
     * Type 1 hides the status line; any other value leaves it as laid out.
     */
    private int mType = 0;

    /**
     * Private, so each instance goes through the three-argument constructor, which also creates
     * the click listener.
     */
    private OrderAdapter(Context context, @LayoutRes int itemLayoutId) {
        super(context, itemLayoutId);
    }

    public OrderAdapter(Context context, @LayoutRes int itemLayoutId, int type) {
        this(context, itemLayoutId);
        mType = type;
        orderOnClick = new OrderOnClick();
    }

    @Override
    public void convert(ViewHolder helper, OrderEntity orderEntity) {
        TextView tv_time = helper.getView(R.id.tv_time);
        ImageView iv_avatar = helper.getView(R.id.iv_avatar);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_service_price = helper.getView(R.id.tv_service_price);
        TextView tv_order_time = helper.getView(R.id.tv_order_time);
        TextView tv_service_type = helper.getView(R.id.tv_service_type);
        TextView tv_car_info = helper.getView(R.id.tv_car_info);
        TextView tv_last_time = helper.getView(R.id.tv_last_time);
        TextView tv_service_addr = helper.getView(R.id.tv_service_addr);
        TextView tv_distance = helper.getView(R.id.tv_distance);
        ImageView iv_phone = helper.getView(R.id.iv_phone);
        TextView tv_scene_type = helper.getView(R.id.tv_scene_type);
        View rl_serviceparent = helper.getView(R.id.rl_serviceparent);
        // Tags carry what the shared listener needs: the whole entity on the row body and the
        // mobile number on the phone icon.
        rl_serviceparent.setTag(orderEntity);
        rl_serviceparent.setOnClickListener(orderOnClick);
        iv_phone.setOnClickListener(orderOnClick);

        tv_scene_type.setText(mContext.getString(R.string.cf_scene, CommonUtils.getNotNullString(orderEntity.scene)));
        // INVISIBLE rather than GONE keeps the line's space in the layout; its text is still set
        // below.
        if (mType == 1 && tv_last_time.getVisibility() == View.VISIBLE) {
            tv_last_time.setVisibility(View.INVISIBLE);
        }
        tv_name.setText(orderEntity.user_name);
        iv_phone.setTag(orderEntity.mobile);
        tv_service_price.setText(mContext.getString(R.string.cf_service_price, "" + orderEntity.price));
        tv_service_addr.setText(mContext.getString(R.string.cf_servce_addr, orderEntity.address));
        imageLoader.displayImage(orderEntity.user_logo, iv_avatar, Constants.img_options);
        String cad_info = orderEntity.car_info;
        if (StringUtils.isEmpty(cad_info)) {
            cad_info = mContext.getString(R.string.cf_none);
        }
        tv_car_info.setText(mContext.getString(R.string.cf_car_info, cad_info));
        String service_type;
        if (orderEntity.service_type == 1) {
            service_type = mContext.getString(R.string.cf_nocar);
        } else {
            service_type = mContext.getString(R.string.cf_havecar);
        }
        tv_service_type.setText(mContext.getString(R.string.cf_service_type, service_type));
        String distance_str;
        // Distances above 1000 m are shown in km through Constants.n_0_0, e.g. 2350 becomes 2.35
        // before formatting and "km" is appended; exactly 1000 stays "1000m".
        if (orderEntity.distance > 1000) {
            float distance = (orderEntity.distance * 1.0f / 1000);
            distance_str = Constants.n_0_0.format(distance) + "km";
        } else {
            distance_str = orderEntity.distance + "m";
        }
        tv_distance.setText(mContext.getString(R.string.cf_distance_me, distance_str));

        int s_time = orderEntity.stime;
        int e_time = orderEntity.etime;

        String s_time_str;

        // Hours below 10 get a leading zero, e.g. 8 gives "08:00" and 14 gives "14:00", making
        // ranges like "08:00-14:00".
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
        tv_order_time.setText(mContext.getString(R.string.cf_order_time, s_time_str + "-" + e_time_str));

        // Uses the raw start hour with no padding, unlike the range above.
        tv_time.setText(orderEntity.stime + mContext.getString(R.string.cf_dian));

        try {
            // The date is turned into a string and parsed with Constants.YYYYMMDD; a parse failure
            // jumps to the catch block, so no status text is set.
            Date date = Constants.YYYYMMDD.parse("" + orderEntity.date);
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            // Adds the start hour to the parsed order date, giving the booked start instant that
            // is compared with mNowDate.
            instance.add(Calendar.HOUR, s_time);
            long last_time = instance.getTime().getTime() - mNowDate.getTime();
            // Status codes 1 to 8 each set a fixed label; any other code leaves the text
            // unchanged.
            switch (orderEntity.status) {
                case 1:
                    tv_last_time.setText("交易关闭");
                    break;
                case 2:
                    tv_last_time.setText("待支付");
                    break;
                case 3:
                    // A pending order whose start has passed (zero or negative time left) gets the
                    // same label as status 8.
                    if (last_time <= 0) {
                        tv_last_time.setText("未服务");
                        break;
                    }
                    // Whole minutes left are split into hours and leftover minutes, e.g. 5,400,000
                    // ms gives 90 minutes, shown as 1 hour and 30 minutes.
                    long m = last_time / 1000 / 60;
                    long h = m / 60;
                    long last_m = m % 60;
                    String m_str = mContext.getString(R.string.cf_m_time);
                    String h_str = mContext.getString(R.string.cf_h_time);
                    String arg_time = "";
                    arg_time += h + h_str;
                    arg_time += last_m + m_str;

                    tv_last_time.setText(mContext.getString(R.string.cf_last_time, arg_time));
                    break;
                case 4:
                    tv_last_time.setText("服务中");
                    break;
                case 5:
                    tv_last_time.setText("已结束未评价");
                    break;
                case 6:
                    tv_last_time.setText("已结束已评价");
                    break;
                case 7:
                    tv_last_time.setText("取消交易");
                    break;
                case 8:
                    tv_last_time.setText("未服务");
                    break;
            }
        } catch (Exception e) {
            // Catches parse failures and anything thrown in the switch, so one bad row does not
            // stop binding.
            ExceptionManager.PrintException(e);
        }

    }

    /**
     * Only stores the new time; rows show it once they are bound again.
     */
    public void refreshDate(Date mNowDate) {
        this.mNowDate = mNowDate;
    }

    private class OrderOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Dispatches on view id because one listener is attached to both the phone icon and
            // the row body.
            switch (view.getId()) {
                case R.id.iv_phone:
                    String phone = (String) view.getTag();
                    // An empty or missing number shows a snackbar message instead of dialing.
                    if (StringUtils.isEmpty(phone)) {
                        SnackUtils.Show(view, R.string.cf_no_phone);
                        break;
                    }
                    CommonUtils.callPhone(mContext, phone);
                    break;
                case R.id.rl_serviceparent:
                    OrderEntity orderEntity = (OrderEntity) view.getTag();
                    Intent intent = new Intent(mContext, BaiduMapActivity.class);
                    // lng and lat arrive as strings; parseDouble throws NullPointerException or
                    // NumberFormatException on a null or non-numeric value.
                    intent.putExtra("lon", Double.parseDouble(orderEntity.lng));
                    intent.putExtra("lat", Double.parseDouble(orderEntity.lat));
                    mContext.startActivity(intent);
                    break;
            }
        }
    }
}
