/*
 * Fills one list row per Question.DatasEntity with avatar, name, time, title and answer text. A
 * single adapter-wide flag, set through refreshAnswer, picks for every row whether the
 * visible-content panel or the private-content panel is shown.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.Question;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.core.library.adapter.CommonAdapter;
import com.core.library.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AskDetailAdapter extends CommonAdapter<Question.DatasEntity> {

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts at 0, so every row shows the private panel until refreshAnswer passes 1.
     */
    private int mSelf_is_answer = 0;

    public AskDetailAdapter(Context context, @LayoutRes int itemLayoutId) {
        super(context, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, Question.DatasEntity item) {
        ImageView iv_avatar = helper.getView(R.id.iv_avatar);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_ask_content = helper.getView(R.id.tv_ask_content);
        TextView tv_guide = helper.getView(R.id.tv_guide);
        RelativeLayout rl_visibile_content = helper.getView(R.id.rl_visibile_content);
        RelativeLayout rl_private_content = helper.getView(R.id.rl_private_content);
        imageLoader.displayImage(item.user_logo, iv_avatar, Constants.radiu_90_options);
        tv_name.setText(item.user_name);
        tv_time.setText(item.ctime);
        tv_guide.setText(item.title);
        tv_ask_content.setText(CommonUtils.getNotNullString(item.answer));
        // Only the exact value 1 reveals the content; any other value, such as 0 or 2, shows the
        // private panel. INVISIBLE keeps the hidden panel's space, so row height does not change.
        if (mSelf_is_answer == 1) {
            rl_visibile_content.setVisibility(View.VISIBLE);
            rl_private_content.setVisibility(View.INVISIBLE);
        } else {
            rl_visibile_content.setVisibility(View.INVISIBLE);
            rl_private_content.setVisibility(View.VISIBLE);
        }
    }

    public void refreshAnswer(int self_is_answer) {
        // Redraws all rows, since the flag is read in convert rather than stored per item.
        mSelf_is_answer = self_is_answer;
        notifyDataSetChanged();
    }
}
