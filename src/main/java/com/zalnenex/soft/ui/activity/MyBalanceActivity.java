/*
 * Shows the user's balance: a header view with the summary and a paged list of balance records
 * below it. onCreate sets up the action bar, initViews builds the list, header and presenter, and
 * initData loads the first page. UserBalanceController events carry the results: code 1 replaces
 * the list and code 2 appends to it. Both codes refresh the header from the same payload and store
 * the next cursor and last-page flag, which onLoadMore reads.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.MyBalanceAdapter;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.bean.UserBalance;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.UserBalanceController;
import com.zalnenex.soft.presenter.UserBalancePresenter;
import com.zalnenex.soft.ui.view.logic.MyBalanceTopView;
import com.zalnenex.soft.utils.Constants;
import com.core.library.ui.widget.listview.WaterDropListView;

/**
 * 余额管理
 */

public class MyBalanceActivity extends BaseActivity {

    private WaterDropListView waterDropListView;

    private MyBalanceAdapter myBalanceAdapter;

    private MyBalanceTopView myBalanceTopView;

    /**
     * Starts true, so a pull-up before the first response only stops the footer and sends no
     * request.
     */
    private boolean page_is_last = true;
    /**
     * Cursor for the next page; loadData sends it with every request.
     */
    private String next = "";
    private final int count = Constants.PAGE_COUNT;

    private UserBalancePresenter userBalancePresenter;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_my_balance);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        initViews();
        initData();
    }

    private void initViews() {
        myBalanceAdapter = new MyBalanceAdapter(this, R.layout.item_myblance_layout);
        waterDropListView = (WaterDropListView) findViewById(R.id.content_listview);
        myBalanceTopView = new MyBalanceTopView(this);
        waterDropListView.addHeaderView(myBalanceTopView, null, false);
        waterDropListView.setPullLoadEnable(true);
        waterDropListView.setDivider(null);
        waterDropListView.setAdapter(myBalanceAdapter);
        waterDropListView.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                // The refresh asks for the first page; the cursor changes only when it arrives.
                userBalancePresenter.getUserBalance(true, count, "");
            }

            @Override
            public void onLoadMore() {
                if (page_is_last) {
                    waterDropListView.stopLoadMore();
                } else {
                    loadData(false);
                }
            }
        });
        // Created before initData calls loadData, which needs it.
        userBalancePresenter = new UserBalancePresenter(this);
    }

    private void initData() {
        // Parcelable extra under the key "user"; it is null if the caller did not put one.
        mUser = getIntent().getParcelableExtra("user");
        showLoaddingBar();
        loadData(true);
    }

    /**
     * Sends the stored cursor. On the first call from initData, next is still "", so the first
     * page is requested. onLoadMore passes false together with the cursor from the last response.
     */
    private void loadData(boolean isOrDownRefresh) {
        userBalancePresenter.getUserBalance(isOrDownRefresh, count, next);
    }

    public void onEventMainThread(UserBalanceController event) {
        super.commonEvent(event);
        switch (event.code) {
            // refresh result
            case 1:
                waterDropListView.stopRefresh();
                // A failed load-more also arrives here.
                waterDropListView.stopLoadMore();
                dismissLoaddingBar();
                // The payload is read only when error_code differs from COMMONERRORCODE. On that
                // error the list, header and cursor keep their previous state.
                if (event.error_code != BaseController.COMMONERRORCODE) {
                    BeanWrapper<UserBalance> userBalance = (BeanWrapper<UserBalance>) event.object;
                    myBalanceAdapter.refreshData(userBalance.data.datas);
                    // The header gets the whole UserBalance object, so its summary is refreshed
                    // from every page that arrives.
                    myBalanceTopView.refreshData(userBalance.data);
                    page_is_last = userBalance.data.isPage_is_last();
                    next = userBalance.data.next;
                }


                break;
            // load more result
            case 2:
                waterDropListView.stopLoadMore();
                BeanWrapper<UserBalance> userBalance = (BeanWrapper<UserBalance>) event.object;
                myBalanceAdapter.addData(userBalance.data.datas);
                // The header summary is replaced on load-more too, from the fields of the appended
                // page's payload.
                myBalanceTopView.refreshData(userBalance.data);
                page_is_last = userBalance.data.isPage_is_last();
                next = userBalance.data.next;

                break;

        }
    }
}
