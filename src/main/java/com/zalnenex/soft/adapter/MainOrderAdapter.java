/*
 * Groups grab orders for an expandable list under day labels: today, tomorrow, or the formatted
 * date. refreshData rebuilds the insertion-ordered map from a GrabIndex, so groups appear in the
 * order their first order arrives. getChildView renders each order's price, address, car info,
 * scene, service type, distance, hour range and time left until start, measured against mNowDate,
 * which only refreshDate changes. Taps on a row open the map at the order's coordinates, and taps
 * on the phone icon dial its mobile number.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.base.BaseExpandAdapter;
import com.zalnenex.soft.bean.GrabIndex;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.ui.activity.BaiduMapActivity;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;
import com.core.library.ExceptionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class MainOrderAdapter extends BaseExpandAdapter {
    /**
     * Maps each day label to its orders; ListOrderedMap also allows lookup by position, which the
     * group methods rely on.
     */
    public ListOrderedMap<String, ArrayList<OrderEntity>> mData;
    /**
     * Reference time for the countdown, set at construction and replaced only by refreshDate, so
     * remaining times stay frozen until then.
     */
    private Date mNowDate = new Date();

    public MainOrderAdapter(Context context) {
        super(context);
        mData = new ListOrderedMap<String, ArrayList<OrderEntity>>();
    }

    public void refreshData(GrabIndex grabIndex) {
        // Cleared first, so a null GrabIndex or an empty order list yields zero groups and still
        // notifies the list.
        mData.clear();
        // One try covers the whole loop: if order three of five fails to parse, orders one and two
        // stay grouped, four and five are skipped, and the list is still notified.
        try {
            if (grabIndex != null)
                if (grabIndex.order != null && grabIndex.order.size() > 0) {
                    for (OrderEntity orderEntity : grabIndex.order) {
                        // The date field is concatenated with "" to get a String, then parsed with
                        // Constants.YYYYMMDD.
                        Date date = Constants.YYYYMMDD.parse(orderEntity.date + "");
                        Date nowDate = new Date();
                        Calendar date_cd = Calendar.getInstance();
                        Calendar nowDate_cd = Calendar.getInstance();
                        nowDate_cd.setTime(nowDate);
                        // move to tomorrow so month and year boundaries are handled
                        nowDate_cd.add(Calendar.DAY_OF_MONTH, 1);
                        date_cd.setTime(date);
                        String title;
                        // isSameDay compares calendar day only, ignoring time of day. For
                        // tomorrow, year, month and day are compared against now plus one day, so
                        // with today 31 December, an order on 1 January of the next year gets the
                        // tomorrow label.
                        if (DateUtils.isSameDay(nowDate, date)) {
                            // 今天
                            title = mContext.getString(R.string.cf_now_day);
                        } else if (nowDate_cd.get(Calendar.YEAR) == date_cd.get(Calendar.YEAR) && nowDate_cd.get(Calendar.MONTH) == date_cd.get(Calendar.MONTH) && nowDate_cd.get(Calendar.DAY_OF_MONTH) == date_cd.get(Calendar.DAY_OF_MONTH)) {
                            // 明天
                            title = mContext.getString(R.string.cf_next_day);
                        } else {
                            // 日期
                            title = Constants.Y_M_D.format(date);
                        }
                        // Orders sharing a label append to the same list; putting an existing key
                        // back into a ListOrderedMap keeps its original position.
                        ArrayList<OrderEntity> entitys = mData.get(title);
                        if (entitys == null)
                            entitys = new ArrayList<OrderEntity>();
                        entitys.add(orderEntity);
                        mData.put(title, entitys);
                    }
                }
        } catch (Exception e) {
            ExceptionManager.PrintException(e);
        }
        notifyDataSetChanged();

    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // mData.get(groupPosition) with an int returns the label at that position, and the second
        // get looks up its orders.
        return mData.get(mData.get(groupPosition)) == null ? 0 : mData.get(mData.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the day label at that position, not its order list.
        return mData.get(groupPosition);
    }

    @Override
    public OrderEntity getChild(int groupPosition, int childPosition) {
        return mData.get(mData.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        String title = (String) getGroup(groupPosition);
        ParentViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_main_parent_layout, null);

            holder = new ParentViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ParentViewHolder) view.getTag();
        }
        holder.tv_day.setText(title);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        OrderEntity orderEntity = getChild(groupPosition, childPosition);
        ChildViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_main_layout, null);
            holder = new ChildViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        holder.tv_name.setText(orderEntity.user_name);
        // The phone number travels to OrderOnClick through the icon's tag.
        holder.iv_phone.setTag(orderEntity.mobile);
        holder.tv_service_price.setText(mContext.getString(R.string.cf_service_price, orderEntity.price + ""));
        holder.tv_service_addr.setText(mContext.getString(R.string.cf_servce_addr, orderEntity.address));
        imageLoader.displayImage(orderEntity.user_logo, holder.iv_avatar, Constants.radiu_90_options);
        String cad_info = orderEntity.car_info;
        // A null or empty car_info is shown as cf_none.
        if (StringUtils.isEmpty(cad_info))
            cad_info = mContext.getString(R.string.cf_none);
        holder.tv_car_info.setText(mContext.getString(R.string.cf_car_info, cad_info));
        String service_type;
        // A service_type of 1 selects the no-car text; every other value selects the have-car
        // text.
        if (orderEntity.service_type == 1)
            service_type = mContext.getString(R.string.cf_nocar);
        else
            service_type = mContext.getString(R.string.cf_havecar);
        holder.tv_scene_type.setText(mContext.getString(R.string.cf_scene, CommonUtils.getNotNullString(orderEntity.scene)));
        holder.tv_service_type.setText(mContext.getString(R.string.cf_service_type, service_type));
        String distance_str;
        // Distances above 1000 are shown in km, so 2350 becomes 2.35 and is formatted with
        // Constants.n_0_0; exactly 1000 stays as "1000m".
        if (orderEntity.distance > 1000) {
            float distance = (orderEntity.distance * 1.f) / 1000f;
            distance_str = Constants.n_0_0.format(distance) + "km";
        } else
            distance_str = orderEntity.distance + "m";
        holder.tv_distance.setText(mContext.getString(R.string.cf_distance_me, distance_str));
        int s_time = orderEntity.stime;//开始时间
        int e_time = orderEntity.etime;//结束时间
        String s_time_str;
        // Single-digit hours get a leading zero: 8 gives "08:00" and 14 gives "14:00".
        if (s_time > 9)
            s_time_str = s_time + ":00";
        else
            s_time_str = "0" + s_time + ":00";
        String e_time_str;
        if (e_time > 9)
            e_time_str = e_time + ":00";
        else
            e_time_str = "0" + e_time + ":00";
        holder.tv_order_time.setText(mContext.getString(R.string.cf_order_time, s_time_str + "-" + e_time_str));

        holder.tv_time.setText(orderEntity.stime + mContext.getString(R.string.cf_dian));
        // The row tag carries the whole order for the map click.
        holder.rl_serviceparent.setTag(orderEntity);
        try {
            // The start moment is the parsed order date plus stime hours; its difference from
            // mNowDate gives the milliseconds left.
            Date date = Constants.YYYYMMDD.parse(orderEntity.date+"");
            Calendar calendar =  Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR,s_time);
            long last_time = calendar.getTime().getTime()-mNowDate.getTime();
            // Zero or negative means the start is reached or passed, so the finished text is
            // shown.
            if(last_time<=0){
                holder.tv_last_time.setText(mContext.getString(R.string.cf_finish));
            }else{
                long h ;
                // Integer division drops seconds: 9,000,000 ms gives 150 minutes, so h is 2 and m
                // is 30, and the text is 2, cf_h_time, 30, cf_m_time inside cf_last_time.
                long m = last_time/1000/60;
                h = m/60;
                m = m%60;
                String m_str = mContext.getString(R.string.cf_m_time);
                String h_str = mContext.getString(R.string.cf_h_time);
                String arg_time = "";
                arg_time+=h+h_str;
                arg_time+=m+m_str;
                holder.tv_last_time.setText(mContext.getString(R.string.cf_last_time,arg_time));
            }
        } catch (Exception e) {
            // A date that fails to parse only skips the countdown text; the row is still returned.
            ExceptionManager.PrintException(e);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only stores the time; rows show the new countdown after the list rebinds them, for example
     * through notifyDataSetChanged.
     */
    public void refreshDate(Date date) {
        mNowDate = date;
    }

    /**
     * Caches the day-label views of a group row and is stored as the row's tag, so reused rows
     * skip the lookups.
     */
    private class ParentViewHolder extends ViewHolder {
        public TextView tv_day, tv_operate;

        private void bindViews() {
            tv_day = (TextView) findViewById(R.id.tv_day);
            tv_operate = (TextView) findViewById(R.id.tv_operate);
        }

        public ParentViewHolder(View rootView) {
            super(rootView);
            bindViews();
        }
    }

    private class ChildViewHolder extends ViewHolder {
        /**
         * One listener per holder serves both the phone icon and the row, reading the current
         * order data from view tags that getChildView refreshes on every bind.
         */
        private OrderOnClick orderOnClick;
        public LinearLayout ll_title;
        public TextView tv_service_type;
        private TextView tv_scene_type;
        public TextView tv_order_time;
        public TextView tv_time;
        public ImageView iv_phone, iv_avatar;
        public TextView tv_name;
        public TextView tv_service_price;
        public View v_line1, v_line2;
        public RelativeLayout ll_info, rl_serviceparent;
        public TextView tv_car_info;
        public TextView tv_last_time;
        public TextView tv_service_addr, tv_distance;

        private void bindViews() {
            orderOnClick = new OrderOnClick();
            tv_scene_type = (TextView) findViewById(R.id.tv_scene_type);
            ll_title = (LinearLayout) findViewById(R.id.ll_title);
            tv_time = (TextView) findViewById(R.id.tv_time);
            iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_service_price = (TextView) findViewById(R.id.tv_service_price);
            v_line1 = findViewById(R.id.v_line1);
            ll_info = (RelativeLayout) findViewById(R.id.ll_info);
            tv_order_time = (TextView) findViewById(R.id.tv_order_time);
            tv_service_type = (TextView) findViewById(R.id.tv_service_type);
            tv_car_info = (TextView) findViewById(R.id.tv_car_info);
            tv_last_time = (TextView) findViewById(R.id.tv_last_time);
            v_line2 = findViewById(R.id.v_line2);
            rl_serviceparent = (RelativeLayout) findViewById(R.id.rl_serviceparent);
            tv_service_addr = (TextView) findViewById(R.id.tv_service_addr);
            tv_distance = (TextView) findViewById(R.id.tv_distance);
            iv_phone = (ImageView) findViewById(R.id.iv_phone);
            iv_phone.setOnClickListener(orderOnClick);
            rl_serviceparent.setOnClickListener(orderOnClick);
        }

        public ChildViewHolder(View rootView) {
            super(rootView);
            bindViews();
        }
    }

    /**
     * Dispatches on the tapped view's id, with each branch reading its data from that view's tag.
     */
    private class OrderOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.rl_serviceparent:
                    OrderEntity orderEntity = (OrderEntity) view.getTag();
                    Intent intent = new Intent(mContext, BaiduMapActivity.class);
                    // lng and lat are parsed with Double.parseDouble, which throws on null or
                    // non-numeric text before the map opens.
                    intent.putExtra("lon", Double.parseDouble(orderEntity.lng));
                    intent.putExtra("lat", Double.parseDouble(orderEntity.lat));
                    mContext.startActivity(intent);
                    break;
                case R.id.iv_phone:
                    String phone = (String) view.getTag();
                    // A null or empty number shows a snackbar instead of dialing.
                    if (StringUtils.isEmpty(phone)) {
                        SnackUtils.Show(view, R.string.cf_no_phone);
                    } else {
                        CommonUtils.callPhone(mContext, phone);
                    }
                    break;

            }
        }
    }
}
