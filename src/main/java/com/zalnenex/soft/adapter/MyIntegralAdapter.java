/*
 * Lists points records, each showing its cause, time and signed score, with a leading icon that
 * marks gains and losses.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.IntegralPageBean;
import com.zalnenex.soft.utils.CommonUtils;
import com.core.library.adapter.CommonAdapter;
import com.core.library.adapter.ViewHolder;

public class MyIntegralAdapter extends CommonAdapter<IntegralPageBean.DatasEntity> {
    /**
     * Both drawables are loaded once in the constructor and shared by every row rather than
     * fetched on each bind.
     */
    private Drawable add;
    private Drawable sub;

    public MyIntegralAdapter(Context context, @LayoutRes int itemLayoutId) {
        super(context, itemLayoutId);
        add = mContext.getResources().getDrawable(R.mipmap.mony_add);
        sub = mContext.getResources().getDrawable(R.mipmap.money_sub);
    }

    @Override
    public void convert(ViewHolder helper, IntegralPageBean.DatasEntity item) {
        TextView tv_service = helper.getView(R.id.tv_service);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_money = helper.getView(R.id.tv_money);

        tv_service.setText(CommonUtils.getNotNullString(item.cause));
        tv_time.setText(CommonUtils.getNotNullString(item.time));
        // Only a score above zero gets the add icon; zero and negatives get the sub icon, e.g. 5
        // gives add, 0 and -3 give sub.
        if (item.score > 0) {
            tv_money.setCompoundDrawablesWithIntrinsicBounds(add, null, null, null);
        } else {
            tv_money.setCompoundDrawablesWithIntrinsicBounds(sub, null, null, null);
        }
        // Turns the score into text so setText shows the number itself rather than treating it as
        // a resource id.
        tv_money.setText("" + item.score);
    }
}
