/*
 * Binds each Ask into a row showing its type, publisher, time, content, optional reward, featured
 * badge, answer count and up to three answerer avatars. The adapter itself is the click listener
 * for every row's answer button. convert stores the Ask as the button's tag, and onClick reads it
 * back and opens AskDetailActivity with it as the "data" extra.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.Ask;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.ui.activity.AskDetailActivity;
import com.zalnenex.soft.utils.Constants;
import com.core.library.adapter.CommonAdapter;
import com.core.library.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AskGrabAdapter extends CommonAdapter<Ask> implements View.OnClickListener {

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Field initializers run after the superclass constructor returns, so this reads whatever
     * mContext that constructor set.
     */
    private Resources resources = mContext.getResources();

    public AskGrabAdapter(Context context, @LayoutRes int itemLayoutId) {
        super(context, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, Ask item) {
        TextView tv_service_type = helper.getView(R.id.tv_service_type);
        ImageView iv_avatar = helper.getView(R.id.iv_avatar);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView tv_price = helper.getView(R.id.tv_price);
        // A reward of 0 or less hides the price but keeps its space; a positive reward such as 30
        // is passed to cf_money_zh for display.
        if (item.reward > 0) {
            tv_price.setVisibility(View.VISIBLE);
            tv_price.setText(resources.getString(R.string.cf_money_zh, item.reward));
        } else {
            tv_price.setVisibility(View.INVISIBLE);
        }
        LinearLayout view = helper.getView(R.id.ll_ask_container);
        TextView tv_immediate = helper.getView(R.id.tv_immediate);
        TextView tv_answer_num = helper.getView(R.id.tv_answer_num);
        ImageView iv_avatar1 = helper.getView(R.id.iv_avatar1);
        ImageView iv_avatar2 = helper.getView(R.id.iv_avatar2);
        ImageView iv_avatar3 = helper.getView(R.id.iv_avatar3);
        ImageView iv_isgood = helper.getView(R.id.iv_isgood);
        // Only is_good equal to 1 shows the badge; GONE also removes the badge's space from the
        // row.
        if (item.is_good == 1) {
            iv_isgood.setVisibility(View.VISIBLE);
        } else {
            iv_isgood.setVisibility(View.GONE);
        }
        tv_service_type.setText(item.type.type_name);
        imageLoader.displayImage(item.publish_user.user_logo, iv_avatar, Constants.img_options);
        tv_content.setText(item.content);
        tv_time.setText(item.publish_time);
        tv_name.setText(item.publish_user.name);
        tv_immediate.setTag(item);
        // setOnClickListener makes the view clickable again, so the setClickable(false) below must
        // come after it for already-answered questions to stay inert.
        tv_immediate.setOnClickListener(this);
        // A value of 0 means this coach has not answered, giving a green, clickable button; any
        // other value gives a grey, disabled button.
        if (item.self_is_answer == 0) {
            tv_immediate.setBackgroundResource(R.drawable.green_14c114_4dp_radius);
            tv_immediate.setClickable(true);
            tv_immediate.setText(R.string.cf_answer);
        } else {
            tv_immediate.setBackgroundResource(R.drawable.grey_cccccc_4dp_radius_shape);
            tv_immediate.setClickable(false);
            tv_immediate.setText(R.string.cf_aready_answer);
        }
        // answer_num is turned into a String before being passed as the format argument.
        tv_answer_num.setText(resources.getString(R.string.cf_ask_num, item.answer_num + ""));
        // Each pass sets all three avatars' visibility, so the last index reached decides the
        // final state. With two answerers, pass 1 leaves avatars 1 and 2 shown and 3 hidden. Only
        // the first three users get images loaded; a fourth or later user hits default, which just
        // keeps all three shown.
        if (item.answer_list != null && item.answer_list.size() > 0) {
            for (int i = 0; i < item.answer_list.size(); i++) {
                User user = item.answer_list.get(i);
                switch (i) {
                    case 0:
                        iv_avatar1.setVisibility(View.VISIBLE);
                        iv_avatar2.setVisibility(View.INVISIBLE);
                        iv_avatar3.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(user.user_logo, iv_avatar1, Constants.img_options);
                        break;
                    case 1:
                        iv_avatar1.setVisibility(View.VISIBLE);
                        iv_avatar2.setVisibility(View.VISIBLE);
                        iv_avatar3.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(user.user_logo, iv_avatar2, Constants.img_options);
                        break;
                    case 2:
                        iv_avatar1.setVisibility(View.VISIBLE);
                        iv_avatar2.setVisibility(View.VISIBLE);
                        iv_avatar3.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(user.user_logo, iv_avatar3, Constants.img_options);
                        break;
                    default:
                        iv_avatar1.setVisibility(View.VISIBLE);
                        iv_avatar2.setVisibility(View.VISIBLE);
                        iv_avatar3.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            // A null or empty answer list hides all three avatar slots.
            iv_avatar1.setVisibility(View.INVISIBLE);
            iv_avatar2.setVisibility(View.INVISIBLE);
            iv_avatar3.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the answer button is handled; other ids fall through to default.
        int id = v.getId();
        switch (id) {
            case R.id.tv_immediate:// 立即抢单: the coach answers on the tagged question's detail
                Intent intent = new Intent(mContext, AskDetailActivity.class);
                intent.putExtra("data", (Parcelable) v.getTag());
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
