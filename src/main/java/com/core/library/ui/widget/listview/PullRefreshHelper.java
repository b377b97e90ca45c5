/*
 * Adds a refresh header and a load-more footer to a ListView and drives them from the list's
 * touches and scroll state. The owning list passes each event from dispatchTouchEvent to
 * onTouchEvent, which resizes the header and, on release, either starts a refresh or collapses it.
 * onScrollStateChanged and footer clicks start loading. mRefreshing and mLoading stay set until
 * the owner calls stopRefresh, stopLoadMore or setPullLoadEnable, so each start reaches the
 * listener once.
 */
package com.core.library.ui.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * WaterDropListView和WaterDropExpendListView共用的下拉刷新头部和加载更多底部。
 * 头部的可见高度随手指下拉变化（阻力为1/2），超过阈值后松手即触发刷新；
 * 底部只在允许加载更多时显示，点击它或滚动停在它上面时触发加载。
 */
class PullRefreshHelper implements AbsListView.OnScrollListener {

    /**
     * 下拉距离与头部增高的比例
     */
    private static final float PULL_RATIO = 2f;
    /**
     * 头部刷新时的高度，也是触发刷新的下拉阈值（dp）
     */
    private static final int HEADER_HEIGHT_DP = 60;
    /**
     * Fixed footer height. Hiding the footer text collapses its container to zero.
     */
    private static final int FOOTER_HEIGHT_DP = 48;

    private final ListView mListView;
    private WaterDropListView.IWaterDropListViewListener mListener;

    private final LinearLayout mHeaderView;
    private final TextView mHeaderText;
    private final LinearLayout mFooterView;
    private final TextView mFooterText;
    private final int mHeaderHeight;

    /**
     * Current header text height in pixels, never negative.
     */
    private int mVisibleHeight = 0;
    /**
     * NaN means no gesture is being tracked.
     */
    private float mLastY = Float.NaN;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private boolean mPullLoadEnable = false;

    PullRefreshHelper(ListView listView) {
        mListView = listView;
        Context context = listView.getContext();
        // Rounded to the nearest pixel, so at density 2.0 this gives 120 px.
        mHeaderHeight = dp(context, HEADER_HEIGHT_DP);

        // 头部：外层容器包住文字，文字高度从0开始变化（ListView不能直接把一行量成0高）
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderText = createText(context);
        mHeaderText.setText("下拉刷新");
        // Starts at height 0. setVisibleHeight changes only this params height.
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        // 底部：默认隐藏文字，容器高度随之为0
        mFooterView = new LinearLayout(context);
        mFooterText = createText(context);
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(View.GONE);
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, FOOTER_HEIGHT_DP)));
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // 刷新头部排在调用方加的头部之前
        listView.addHeaderView(mHeaderView, null, false);
        listView.addFooterView(mFooterView, null, false);
        // A ListView holds one scroll listener, so a later setOnScrollListener call by the owner
        // would stop load-more on scroll.
        listView.setOnScrollListener(this);
    }

    void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Toggling also clears mLoading, so a load in progress is forgotten and another can start.
        mLoading = false;
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setText("下拉刷新");
        // Collapses the header and allows the next pull.
        setVisibleHeight(0);
    }

    void stopLoadMore() {
        mLoading = false;
        // Only the text resets; the footer stays visible.
        mFooterText.setText("加载更多");
    }

    /**
     * 由列表的dispatchTouchEvent调用，看到整个手势（包括被item消费的事件）
     */
    void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(mLastY)) {
                    mLastY = ev.getY();
                    break;
                }
                // A positive delta means the finger moved down.
                float deltaY = ev.getY() - mLastY;
                mLastY = ev.getY();
                // 只在列表已到顶部（头部是第一个可见项）时拉伸头部
                if (!mRefreshing && mListView.getFirstVisiblePosition() == 0
                        && (mVisibleHeight > 0 || deltaY > 0)) {
                    // The header grows by half the finger distance: at 100 px, a 30 px drag down
                    // gives 115 px. Upward moves shrink it, and setVisibleHeight clamps the result
                    // at 0.
                    setVisibleHeight((int) (mVisibleHeight + deltaY / PULL_RATIO));
                    // Checked after the update. At density 2.0 the threshold is 120 px, so the
                    // finger must travel more than 240 px.
                    mHeaderText.setText(mVisibleHeight > mHeaderHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the header pinned at the top, so the list does not scroll along while
                    // the header stretches.
                    mListView.setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = Float.NaN;
                // While a refresh is running, releasing the finger leaves the header at its
                // refresh height.
                if (!mRefreshing && mVisibleHeight > 0) {
                    // Only ACTION_UP past the threshold starts a refresh; ACTION_CANCEL always
                    // collapses the header. The header then stays at mHeaderHeight until
                    // stopRefresh.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mVisibleHeight > mHeaderHeight) {
                        mRefreshing = true;
                        mHeaderText.setText("正在刷新");
                        setVisibleHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停下时底部可见，即视为滚到底
        if (scrollState == SCROLL_STATE_IDLE
                && mListView.getLastVisiblePosition() >= mListView.getCount() - mListView.getFooterViewsCount()) {
            // Also runs when the footer is collapsed; startLoadMore ignores it unless load-more is
            // enabled.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        // Blocks repeat calls until stopLoadMore or setPullLoadEnable clears mLoading.
        if (mPullLoadEnable && !mLoading) {
            mLoading = true;
            mFooterText.setText("正在加载");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    void setListener(WaterDropListView.IWaterDropListViewListener listener) {
        mListener = listener;
    }

    private void setVisibleHeight(int height) {
        mVisibleHeight = Math.max(height, 0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        lp.height = mVisibleHeight;
        mHeaderText.setLayoutParams(lp);
    }

    private static TextView createText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.GRAY);
        return textView;
    }

    private static int dp(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
