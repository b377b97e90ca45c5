/*
 * Fills each billing-detail row with the user's avatar, name, item, time and amount, loading the
 * avatar through the shared ImageLoader singleton.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.UserBalance;
import com.zalnenex.soft.utils.Constants;
import com.core.library.adapter.CommonAdapter;
import com.core.library.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyBalanceAdapter extends CommonAdapter<UserBalance.BillingDetailsEntity> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public MyBalanceAdapter(Context context, @LayoutRes int resid) {
        super(context, resid);
    }

    @Override
    public void convert(ViewHolder helper, UserBalance.BillingDetailsEntity item) {
        ImageView iv_avatar = helper.getView(R.id.iv_avatar);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_service = helper.getView(R.id.tv_service);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_money = helper.getView(R.id.tv_money);
        // Universal Image Loader fetches the avatar asynchronously with the display settings in
        // Constants.radiu_90_options.
        imageLoader.displayImage(item.user_logo, iv_avatar, Constants.radiu_90_options);
        tv_name.setText(item.user_name);
        tv_service.setText(item.item);
        tv_time.setText(item.ctime);
        // Concatenating with "" passes text to setText, so the amount is shown as a number and
        // never looked up as a string resource id.
        tv_money.setText(""+item.amount);
    }
}
