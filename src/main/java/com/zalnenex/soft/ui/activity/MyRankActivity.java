/*
 * Shows the user's rank. It displays avatar, name, organization and title, one star per grade, and
 * two read-only progress bars for praise and order counts toward the next level. bindViews finds
 * the views, disables both seek bars and requests the rank. The code 1 event hands the User to
 * renderUser, which fills every view. After a short delay, renderUser snapshots the two counter
 * text views into bitmaps and uses them, scaled up, as the bar thumbs. big is the static scaling
 * helper behind those thumbs.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.MyRankActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyRankActivity extends BaseActivity {

    private LinearLayout mLl_grade_container;

    private TextView mTv_next_prise;

    private TextView mTv_next_order;

    private SeekBar mSb_progress_order;

    private TextView mTv_msg;

    private TextView mTv_name;

    private ImageView mIv_avatar;

    private TextView mTv_circle;

    private TextView mTv_circle1;

    private TextView mTv_circle2;

    private TextView mTv_grade_rule;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private SeekBar mSb_progress;

    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rank_layout);
        setActionBarTitle(R.string.cf_my_rank);
        bindViews();
    }

    /**
     * Scales b to exactly x by y pixels with separate factors, so the aspect ratio is not kept.
     * For example, a 20x10 bitmap scaled to 40x40 gives sx=2 and sy=4. Passing true enables
     * filtering for smoother scaling.
     */
    public static Bitmap big(Bitmap b, float x, float y) {
        int w = b.getWidth();
        int h = b.getHeight();
        float sx = x / w;
        float sy = y / h;
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
    }

    private void bindViews() {
        mLl_grade_container = (LinearLayout) findViewById(R.id.ll_grade_container);
        mTv_next_prise = (TextView) findViewById(R.id.tv_next_prise);
        mTv_next_order = (TextView) findViewById(R.id.tv_next_order);
        mSb_progress_order = (SeekBar) findViewById(R.id.sb_progress_order);
        mTv_msg = (TextView) findViewById(R.id.tv_user_msg);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mIv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        mTv_circle = (TextView) findViewById(R.id.tv_circle);
        mTv_circle1 = (TextView) findViewById(R.id.tv_circle1);
        mTv_circle2 = (TextView) findViewById(R.id.tv_circle2);
        mTv_grade_rule = (TextView) findViewById(R.id.tv_grade_rule);
        mSb_progress = (SeekBar) findViewById(R.id.sb_progress);
        // Both bars only display progress; disabling them stops the user dragging the thumbs.
        mSb_progress.setEnabled(false);
        mSb_progress_order.setEnabled(false);
        // Fetches the same singleton already assigned in the field initializer.
        imageLoader = ImageLoader.getInstance();
        userPresenter = new UserPresenter(this);
        userPresenter.getUserRank();
        showLoaddingBar();
    }

    public void onEventMainThread(MyRankActivityController event) {
        super.commonEvent(event);
        // The loading bar is dismissed for every event code, before the switch runs.
        dismissLoaddingBar();
        switch (event.code) {
            // rank loaded
            case 1:
                User user = (User) event.object;
                renderUser(user);
                break;
        }
    }

    private void renderUser(final User user) {
        // SeekBar takes int limits, so the praise values are cast and truncated. Progress and max
        // use the same cast, so they stay comparable.
        mSb_progress.setMax((int) user.praise_next);
        mSb_progress_order.setMax(user.order_num_next);
        mSb_progress.setProgress((int) user.praise_curr);
        mSb_progress_order.setProgress(user.order_num_curr);
        // These texts are set before the delayed snapshot below, so the captured thumbs show the
        // current counts.
        mTv_circle.setText(user.praise_curr + "");
        mTv_circle2.setText(user.order_num_curr + "");
        imageLoader.displayImage(user.user_logo, mIv_avatar, Constants.radiu_90_options);
        mTv_name.setText(user.user_name);
        mTv_msg.setText(CommonUtils.getNotNullString(user.organi) + " " + CommonUtils.getNotNullString(user.title));
        mTv_next_prise.setText(user.praise_next + "");
        mTv_next_order.setText(user.order_num_next + "");
        // The 100 ms delay lets the circle views lay out and draw the new text before their
        // drawing cache is captured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Screens with density above 2 get a 70 dp thumb and others 40 dp, converted to
                // pixels by dip2px. For example, density 3 selects 70.
                float scale = getResources().getDisplayMetrics().density;
                int size = 40;
                if (scale > 2) {
                    size = 70;
                }
                mTv_circle.setDrawingCacheEnabled(true);
                mTv_circle.buildDrawingCache();
                // Bitmap copy of what the circle view has drawn, which becomes the thumb image
                // once it is scaled.
                Bitmap bitmap = Bitmap.createBitmap(mTv_circle.getDrawingCache());
                bitmap = MyRankActivity.big(bitmap, CommonUtils.dip2px(MyRankActivity.this, size), CommonUtils.dip2px(MyRankActivity.this, size));
                mSb_progress.setThumb(new BitmapDrawable(bitmap));
                mTv_circle2.setDrawingCacheEnabled(true);
                mTv_circle2.buildDrawingCache();
                Bitmap bitmap2 = Bitmap.createBitmap(mTv_circle2.getDrawingCache());
                bitmap2 = MyRankActivity.big(bitmap2, CommonUtils.dip2px(MyRankActivity.this, size), CommonUtils.dip2px(MyRankActivity.this, size));
                mSb_progress_order.setThumb(new BitmapDrawable(bitmap2));
            }
        }, 100);
        // The rule link becomes clickable only when a URL is present. It opens in
        // CustomWebViewActivity under the "web_url" extra.
        if (!TextUtils.isEmpty(user.getRule_url())) {
            mTv_grade_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyRankActivity.this, CustomWebViewActivity.class);
                    intent.putExtra("web_url", user.getRule_url());
                    startActivity(intent);
                }
            });
        }
        //等级
        for (int i = 0; i < user.grade; i++) {
            // Adds one white star per grade level; grade 3 adds three stars. addView runs first so
            // that getLayoutParams returns the container's margin params, which the cast below
            // needs.
            ImageView imageView = new ImageView(this);
            mLl_grade_container.addView(imageView);
            imageView.setImageResource(R.mipmap.white_star);
            ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).leftMargin = 6;
        }


    }
}
