/*
 * A ListView whose refresh and load-more behaviour lives in a PullRefreshHelper made in its
 * constructor. Its public methods only forward to that helper, and the owner must report when each
 * refresh or load has finished.
 */
package com.core.library.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 构造时加入一个刷新头部，所以adapter的第n项在列表中的位置是n+1。
 */
public class WaterDropListView extends ListView {

    private final PullRefreshHelper mHelper;

    public WaterDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper adds the header and footer and sets the scroll listener, so it runs after
        // super.
        mHelper = new PullRefreshHelper(this);
    }

    public void setPullLoadEnable(boolean enable) {
        mHelper.setPullLoadEnable(enable);
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        mHelper.setListener(listener);
    }

    public void stopRefresh() {
        mHelper.stopRefresh();
    }

    public void stopLoadMore() {
        mHelper.stopLoadMore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the helper first, including events a row consumes. The dispatch
        // result is left unchanged.
        mHelper.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * After onRefresh or onLoadMore, no further refresh or load starts until stopRefresh or
     * stopLoadMore is called.
     */
    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
