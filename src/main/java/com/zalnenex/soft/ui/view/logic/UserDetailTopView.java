/*
 * Compound header for a user detail screen. It inflates its layout into this FrameLayout and
 * exposes every child view as a public field for the caller to fill. All four constructors go
 * through init, which inflates and binds, so the fields are set once construction finishes. The
 * three GridLayouts hold label views, and refreshData only empties them.
 */
package com.zalnenex.soft.ui.view.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserDetailTopView extends FrameLayout {
    /**
     * Bound from tv_avatar; it holds an ImageView, unlike the text fields around it.
     */
    public ImageView mTv_avatar;
    public TextView mTv_name;
    public TextView mTv_driving;
    public TextView mTv_grade;
    public TextView mTv_age;
    public TextView mTv_teach_age;
    public TextView mTv_drive_age;
    public TextView mTv_service;
    public TextView mTv_rank;
    public TextView mTv_distance;
    public TextView mTv_car_info;
    public TextView mTv_car_num;
    public TextView mTv_own_course;
    public TextView mTv_course_desc;
    public TextView mTv_begin;
    public GridLayout mGl_begin_container;
    public TextView mTv_little;
    public GridLayout mGl_little_container;
    public TextView mTv_ago;
    public GridLayout mGl_ago_container;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public UserDetailTopView(Context context) {
        super(context);
        init();
    }

    public UserDetailTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserDetailTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop on, so this constructor
     * may only be used on that API level or newer.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserDetailTopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Attaching into this frame lets findViewById in bindViews search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_userdetail_top_layout, this);
        bindViews();

    }

    /**
     * Each lookup depends on its id existing in activity_userdetail_top_layout; a missing id
     * leaves that field null.
     */
    private void bindViews() {
        mTv_avatar = (ImageView) findViewById(R.id.tv_avatar);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_driving = (TextView) findViewById(R.id.tv_driving);
        mTv_grade = (TextView) findViewById(R.id.tv_grade);
        mTv_age = (TextView) findViewById(R.id.tv_age);
        mTv_teach_age = (TextView) findViewById(R.id.tv_teach_age);
        mTv_drive_age = (TextView) findViewById(R.id.tv_drive_age);
        mTv_service = (TextView) findViewById(R.id.tv_service);
        mTv_rank = (TextView) findViewById(R.id.tv_rank);
        mTv_distance = (TextView) findViewById(R.id.tv_distance);
        mTv_car_info = (TextView) findViewById(R.id.tv_car_info);
        mTv_car_num = (TextView) findViewById(R.id.tv_car_num);
        mTv_own_course = (TextView) findViewById(R.id.tv_own_course);
        mTv_course_desc = (TextView) findViewById(R.id.tv_course_desc);
        mTv_begin = (TextView) findViewById(R.id.tv_begin);
        mGl_begin_container = (GridLayout) findViewById(R.id.gl_begin_container);
        mTv_little = (TextView) findViewById(R.id.tv_little);
        mGl_little_container = (GridLayout) findViewById(R.id.gl_little_container);
        mTv_ago = (TextView) findViewById(R.id.tv_ago);
        mGl_ago_container = (GridLayout) findViewById(R.id.gl_ago_container);
    }

    public void refreshData() {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.white_lable_layout,null);
        // Each call removes all label views from the begin, little and ago grids, and nothing is
        // added back here.
        mGl_begin_container.removeAllViews();
        mGl_little_container.removeAllViews();
        mGl_ago_container.removeAllViews();
    }
}
