/*
 * Shows a paged list of messages in a pull-to-refresh list. bindViews creates the presenter, list
 * and adapter, then asks for the first page. Results come back through onEventMainThread: code 1
 * replaces the list and code 2 appends to it. Both paths store the paging cursor and last-page
 * flag, but only when the response code is 0.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.MsgCenterAdapter;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.bean.PageBeanWrapper;
import com.zalnenex.soft.controller.MsgActivityController;
import com.zalnenex.soft.presenter.MsgPresenter;
import com.zalnenex.soft.utils.Constants;
import com.core.library.ui.widget.listview.WaterDropListView;

import java.util.List;

/**
 * 消息列表
 */

public class MsgActivity extends BaseActivity {

    private WaterDropListView waterDropListView;

    private MsgCenterAdapter msgCenterAdapter;

    private MsgPresenter msgPresenter;

    /**
     * Paging cursor taken from the last successful response and sent back on load-more to get the
     * following page. It is still empty when bindViews makes the first request.
     */
    private String next = "";

    private int count = Constants.PAGE_COUNT;

    /**
     * While true, pulling for more makes no request.
     */
    private boolean page_is_last = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_layout);
        setActionBarTitle(R.string.cf_msg_center);
        bindViews();

    }

    private void bindViews() {
        msgPresenter = new MsgPresenter(this);
        waterDropListView = (WaterDropListView) findViewById(R.id.content_listview);
        waterDropListView.setDivider(null);
        waterDropListView.setPullLoadEnable(true);
        waterDropListView.setSelected(false);
        waterDropListView.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                // The cursor changes only when the first page arrives.
                msgPresenter.getMsgList(true, "", count);
            }

            @Override
            public void onLoadMore() {
                if(!page_is_last){
                    msgPresenter.getMsgList(false,next,count);
                }else{
                    // No request is sent, so no result event will stop the footer; it has to be
                    // stopped here.
                    waterDropListView.stopLoadMore();
                }

            }
        });
        msgCenterAdapter = new MsgCenterAdapter(this, R.layout.item_msg_layout);
        waterDropListView.setAdapter(msgCenterAdapter);
        // next is still empty at this point, so this fetches the first page, like a refresh. The
        // code 1 handler dismisses the loading bar.
        msgPresenter.getMsgList(true, next, count);
        showLoaddingBar();


    }

    public void onEventMainThread(MsgActivityController event) {
        super.commonEvent(event);
        switch (event.code) {
            // refresh result
            case 1:
                dismissLoaddingBar();
                waterDropListView.stopRefresh();
                BeanWrapper<PageBeanWrapper<List<Msg>>> refreshData = (BeanWrapper<PageBeanWrapper<List<Msg>>>) event.object;
                // Any nonzero code leaves the cursor, flag and list as they were, so the next
                // load-more reuses the previous cursor.
                if(refreshData.code == 0){
                    page_is_last = refreshData.data.page_is_last;
                    next = refreshData.data.next;
                    msgCenterAdapter.refreshData(refreshData.data.datas);
                }
                break;
            // load more result
            case 2:
                waterDropListView.stopLoadMore();
                BeanWrapper<PageBeanWrapper<List<Msg>>> moreData = (BeanWrapper<PageBeanWrapper<List<Msg>>>) event.object;
                if(moreData.code == 0){
                    page_is_last = moreData.data.page_is_last;
                    next = moreData.data.next;
                    msgCenterAdapter.addData(moreData.data.datas);
                }
                break;
        }
    }

}
