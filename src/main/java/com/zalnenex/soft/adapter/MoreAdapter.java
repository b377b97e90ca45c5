/*
 * Binds MoreBean rows into a RecyclerView item with an icon, a title, a badge text view and a
 * message count, and animates each row in as it is bound. Icon bitmaps arrive separately through
 * refreshBitMap and sit in a map keyed by list position, so they match items only by index.
 * destory recycles all of them. Each bind posts a delayed message to the handler. The handler
 * starts a spring that slides the row's translationY from 1000 to 0 and runs a 200 ms fade-in,
 * staggered by position.
 */
package com.zalnenex.soft.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.MoreBean;
import com.core.library.adapter.BaseRecyclerAdapter;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 更多页面的适配器
 */

public class MoreAdapter extends BaseRecyclerAdapter<MoreBean, MoreAdapter.MoreViewHolder> {

    /**
     * Maps adapter position to icon bitmap; it is read in onBaseBindViewHolder and emptied by
     * destory.
     */
    private HashMap<Integer, Bitmap> bitmapsByPosition = new HashMap<>();
    /**
     * Holds only the spring created for the most recent message, since each message replaces it.
     */
    private Spring mScaleSpring;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the adapter; msg.obj is the row's itemView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View view = (View) msg.obj;
            mScaleSpring = mSpringSystem.createSpring();
            SpringConfig sc = SpringConfig.fromOrigamiTensionAndFriction(30,
                    4);
            mScaleSpring.setSpringConfig(sc);
            CustomSpringListener mSpringListener = new CustomSpringListener(view);
            mScaleSpring.addListener(mSpringListener);
            // Starting at 1000 and ending at 0 makes the listener move the row from 1000 pixels
            // below up to its laid-out position.
            mScaleSpring.setCurrentValue(1000);
            mScaleSpring.setEndValue(0);
            // Fades the same view from the alpha 0 set in MoreViewHolder up to fully opaque over
            // 200 ms, alongside the spring.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    };
    /**
     * Declared after handler, but it is set during construction, before any message can be
     * handled, so handleMessage always finds it.
     */
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();

    public MoreAdapter(Context context) {
        super(context);
    }


    /**
     * Bitmap i is stored under position i, replacing the old one; positions beyond the new list's
     * size keep earlier bitmaps because the map is not cleared first.
     */
    public void refreshBitMap(ArrayList<Bitmap> bitmaps) {
        int i = 0;
        for (Bitmap p : bitmaps) {
            bitmapsByPosition.put(i, p);
            i++;
        }
        notifyDataSetChanged();
    }

    /**
     * Recycles each stored bitmap not already recycled, then empties the map; bound rows then show
     * no icon until refreshBitMap runs again.
     */
    public void destory() {
        for (Map.Entry<Integer, Bitmap> entry : bitmapsByPosition.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isRecycled()) {
                entry.getValue().recycle();
            }
        }

        bitmapsByPosition.clear();
    }


    @Override
    public MoreViewHolder onBaseCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_layout, null));
    }

    @Override
    public void onBaseBindViewHolder(MoreViewHolder holder, int position) {
        MoreBean moreBean = getItem(position);
        Bitmap bitmap = bitmapsByPosition.get(position);
        // A missing or recycled bitmap clears the icon, so a reused holder does not keep another
        // row's image.
        if (bitmap != null && !bitmap.isRecycled()) {
            holder.mIv_icon.setImageBitmap(bitmap);
        } else {
            holder.mIv_icon.setImageBitmap(null);
        }
        holder.mTv_guide.setText(moreBean.title);
        // The run_text check below sets mIv_hot's visibility again, so that check decides what
        // finally shows.
        if (moreBean.isHot()) {
            holder.mIv_hot.setVisibility(View.VISIBLE);
        } else {
            holder.mIv_hot.setVisibility(View.GONE);
        }
        if (moreBean.msg_count > 0) {
            // Counts of 100 or more show "99+", e.g. 150 gives "99+" and 42 gives "42"; zero or
            // negative hides the badge.
            if (moreBean.msg_count >= 100) {
                holder.mTv_msg_count.setText("99+");
            } else {
                holder.mTv_msg_count.setText("" + moreBean.msg_count);
            }
            holder.mTv_msg_count.setVisibility(View.VISIBLE);
        } else {
            holder.mTv_msg_count.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(moreBean.getRun_text())) {
            holder.mIv_hot.setVisibility(View.GONE);
        } else {
            holder.mIv_hot.setVisibility(View.VISIBLE);
            holder.mIv_hot.setText(moreBean.run_text);
        }

        // 开启动画
        Message message = handler.obtainMessage();
        message.obj = holder.itemView;
        // Staggers the entrance by 40 ms per position plus 10 ms, e.g. position 0 starts after 10
        // ms and position 3 after 130 ms.
        handler.sendMessageDelayed(message, position * 40 + 10);
    }


    /***
     * 弹簧动画监听
     */
    private class CustomSpringListener extends SimpleSpringListener {
        /**
         * The row whose translationY this listener drives.
         */
        private View view;

        public CustomSpringListener(View itemView) {
            this.view = itemView;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            // You can observe the updates in the spring
            // state by asking its current value in onSpringUpdate.
            float value = (float) spring.getCurrentValue();
            // Uses the spring value directly as the downward offset in pixels.
            ViewCompat.setTranslationY(view, value);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Each message makes its own spring, so it is let go once it has settled.
            spring.destroy();
        }
    }

    /***
     * 自定义封装ViewHolder
     */
    public class MoreViewHolder extends BaseRecyclerAdapter.ViewHolder {

        private ImageView mIv_icon;
        private TextView mTv_guide;
        private TextView mIv_hot;
        private TextView mTv_msg_count;

        private void bindViews() {
            mIv_icon = (ImageView) findViewById(R.id.iv_icon);
            mTv_guide = (TextView) findViewById(R.id.tv_guide);
            mIv_hot = (TextView) findViewById(R.id.iv_hot);
            mTv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
            // Rows start fully transparent and become visible only through the fade started by the
            // handler.
            ViewCompat.setAlpha(itemView, 0);
        }

        public MoreViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }
    }
}
