/*
 * An ExpandableListView whose refresh and load-more behaviour lives in a PullRefreshHelper made in
 * its constructor. Its public methods only forward to that helper. The only constructor takes
 * attrs.
 */
package com.core.library.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新、上拉加载更多的ExpandableListView。
 * 构造时加入一个刷新头部，所以调用方加的头部和分组都排在它之后。
 */
public class WaterDropExpendListView extends ExpandableListView {

    private final PullRefreshHelper mHelper;

    public WaterDropExpendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper adds the header and footer and sets the scroll listener on this list, so it
        // must run after super.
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
        // The helper sees every event before normal dispatch, including events a child later
        // consumes. The dispatch result is left unchanged.
        mHelper.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The setter above takes this nested type. It adds no methods, and as a subtype it can be
     * passed to the helper, which expects WaterDropListView's listener.
     */
    public interface IWaterDropListViewListener extends WaterDropListView.IWaterDropListViewListener {
    }
}
