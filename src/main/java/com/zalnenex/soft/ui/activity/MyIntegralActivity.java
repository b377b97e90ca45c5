/*
 * Shows the user's score total in a header and a paged list of score records, and offers a menu.
 * initViews wires up the list and presenter and loads the first page. MyIntegralActivityController
 * events then drive everything: code 1 replaces the list and total, and code 2 appends. Code 3
 * starts a score-to-money conversion, and code 4 shows its result message and reloads from the
 * first page. next and page_is_last are shared between the list listener and the event handler.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.MyIntegralAdapter;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.IntegralPageBean;
import com.zalnenex.soft.controller.MyIntegralActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.ui.view.logic.MyIntegralTopView;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;
import com.core.library.ui.widget.listview.WaterDropListView;

public class MyIntegralActivity extends BaseActivity {

    /**
     * Page size sent with every getScore call.
     */
    private final int count = Constants.PAGE_COUNT;
    /**
     * Paging cursor. It is reset to "" before each first-page request: on refresh, after a
     * conversion, and empty at the initial load.
     */
    private String next = "";
    /**
     * Updated from every score response. While true, onLoadMore only stops the footer.
     */
    private boolean page_is_last = false;

    private UserPresenter userPresenter;
    private WaterDropListView waterDropListView;
    private MyIntegralTopView myIntegralTopView;
    private MyIntegralAdapter myIntegralAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_integral_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item handling is left entirely to BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the score_menu items; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.score_menu, menu);
        return true;
    }

    private void initViews() {
        myIntegralTopView = new MyIntegralTopView(this);
        myIntegralAdapter = new MyIntegralAdapter(this, R.layout.item_my_integral_layout);
        waterDropListView = (WaterDropListView) findViewById(R.id.content_listview);
        waterDropListView.addHeaderView(myIntegralTopView, null, false);
        waterDropListView.setPullLoadEnable(true);
        waterDropListView.setDivider(null);
        waterDropListView.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                next = "";
                userPresenter.getScore(count, next, true);
            }

            @Override
            public void onLoadMore() {
                if (page_is_last)
                    waterDropListView.stopLoadMore();
                else {
                    userPresenter.getScore(count, next, false);
                }
            }
        });
        waterDropListView.setAdapter(myIntegralAdapter);
        // Must exist before the getScore call just below. The listener uses it only on later user
        // gestures.
        userPresenter = new UserPresenter(this);
        showLoaddingBar();
        userPresenter.getScore(count, next, true);
    }

    public void onEventMainThread(MyIntegralActivityController event) {
        super.commonEvent(event);
        switch (event.code) {
            // score refresh result
            case 1:
                dismissLoaddingBar();
                waterDropListView.stopRefresh();
                BeanWrapper<IntegralPageBean> refresh_data = (BeanWrapper<IntegralPageBean>) event.object;
                page_is_last = refresh_data.data.page_is_last;
                // Adding "" turns total_score into the String the header takes. Only a refresh
                // updates the total; load-more leaves it alone.
                myIntegralTopView.refreshData(refresh_data.data.total_score + "");
                next = refresh_data.data.next;
                myIntegralAdapter.refreshData(refresh_data.data.datas);
                break;
            // score load more result
            case 2:
                waterDropListView.stopLoadMore();
                BeanWrapper<IntegralPageBean> loadmore_data = (BeanWrapper<IntegralPageBean>) event.object;
                page_is_last = loadmore_data.data.page_is_last;
                next = loadmore_data.data.next;
                myIntegralAdapter.addData(loadmore_data.data.datas);
                break;
            // request to change score to money
            case 3:
                // Code 3 is a request, not a response. The handler starts the conversion itself,
                // and the loading bar stays up until code 4 arrives.
                showLoaddingBar();
                userPresenter.change_toMoney();
                break;
            // change to money done
            case 4:
                dismissLoaddingBar();
                BeanWrapper beanWrapper= (BeanWrapper) event.object;
                // Snackbar anchored on the header view, showing the server's message whatever the
                // outcome.
                SnackUtils.Show(myIntegralTopView,beanWrapper.msg);
                // Requests the score again from the first page after the conversion.
                next = "";
                userPresenter.getScore(count, next, true);
                break;
        }


    }
}
