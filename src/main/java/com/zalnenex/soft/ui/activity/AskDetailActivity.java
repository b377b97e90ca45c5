/*
 * Shows one question with its answers in a pull-to-refresh list and lets the user post an answer.
 * onCreate calls bindViews, which builds the header and list and then calls initData. initData
 * reads the Ask from the intent and requests the first page. Every response arrives in
 * onEventMainThread and is chosen by code: 1 replaces the page, 2 appends a page, 3 is the send
 * result, 4 is the apply result. mNext and isLast hold the paging state that these paths share.
 */
package com.zalnenex.soft.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.AskDetailAdapter;
import com.zalnenex.soft.bean.Ask;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Question;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.AskDetailActivityController;
import com.zalnenex.soft.presenter.AskPresenter;
import com.zalnenex.soft.ui.view.logic.AskDetailTopView;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ui.widget.listview.WaterDropListView;

import org.apache.commons.lang3.StringUtils;

public class AskDetailActivity extends BaseActivity {

    public static final String DATA = "data";

    private WaterDropListView waterDropListView;
    private AskDetailAdapter askDetailAdapter;
    private Bundle mSavedInstanceState;
    private AskPresenter askPresenter;
    /**
     * Paging cursor sent with each detail request. "0" asks for the first page, and each response
     * replaces it with the server's next value.
     */
    private String mNext = "0";
    /**
     * Copied from page_is_last. While it is true, load-more only stops the footer and sends no
     * request.
     */
    private boolean isLast = false;
    /**
     * Page size passed with every getAskDetail call.
     */
    private static final int count = Constants.PAGE_COUNT;
    //topview
    private AskDetailTopView askDetailTopView;
    //输入问题
    private EditText mEt_input;
    private TextView mTv_send;
    private Ask mAsk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        setContentView(R.layout.fragment_ask_detail_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_ask_detail);
        actionBar.setDisplayHomeAsUpEnabled(true);

        bindViews();
    }

    private void bindViews() {
        // The header view comes from AskDetailTopView and is added to the list before the adapter
        // is set.
        askDetailTopView = new AskDetailTopView(this);

        mEt_input = (EditText) findViewById(R.id.et_input);
        mTv_send = (TextView) findViewById(R.id.tv_send);
        addOnClick(mTv_send);
        waterDropListView = (WaterDropListView) findViewById(R.id.content_listview);
        waterDropListView.setDivider(null);
        askDetailAdapter = new AskDetailAdapter(this, R.layout.item_detail_layout);
        waterDropListView.setPullLoadEnable(true);
        // Passing false makes the question header unselectable.
        waterDropListView.addHeaderView(askDetailTopView.getInstance(), null, false);
        waterDropListView.setAdapter(askDetailAdapter);

        waterDropListView.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                // A pull resets both cursor and isLast, so a list that reached its end can page
                // again.
                mNext = "0";
                isLast = false;
                // mAsk is only set in initData, but these callbacks only run on user gestures
                // after bindViews has finished.
                askPresenter.getAskDetail(count, mNext, mAsk.id, true);
            }

            @Override
            public void onLoadMore() {
                if (isLast) {
                    waterDropListView.stopLoadMore();
                } else {
                    askPresenter.getAskDetail(count, mNext, mAsk.id, false);
                }
            }
        });
        // initData runs last, so the adapter, header and listener already exist when the first
        // load starts.
        initData();
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send://发送
                // Users below grade 3 cannot send. The input is cleared, the keyboard hidden and a
                // toast shows the level requirement. A grade of exactly 3 is allowed through.
                int gradle = CoachApplication.getInstance().userInfo.grade;
                if (gradle < 3) {
                    mEt_input.setText("");
                    CommonUtils.popSoftkeyboard(this, mEt_input, false);
                    ToastUtils.mustShow(getApplicationContext(), "此服务需要达到3级后才可申请开通");
                } else {
                    String content = mEt_input.getText().toString();
                    if (StringUtils.isEmpty(content)) {
                        SnackUtils.Show(v, R.string.cf_not_empty);
                    } else {
                        // The controller built with code 3 pairs with case 3 below, which shows
                        // the send result.
                        askPresenter.sendContent(mAsk.id, content, new AskDetailActivityController(3));
                        CommonUtils.popSoftkeyboard(this, mEt_input, false);
                    }
                }
                break;
        }
    }

    private void initData() {
        // The starting intent must carry the Ask under DATA, because mAsk.id is used by every
        // request here.
        mAsk = getIntent().getParcelableExtra(DATA);
        askPresenter = new AskPresenter(this);
        askPresenter.getAskDetail(count, mNext, mAsk.id, true);
        // The loading bar is dismissed once a first page arrives as code 1.
        showLoaddingBar();
    }

    //订阅事件
    public void onEventMainThread(AskDetailActivityController event) {
        super.commonEvent(event);
        switch (event.code) {
            // A failed load lets the list be pulled or loaded again.
            case BaseController.COMMONERRORCODE:
                waterDropListView.stopRefresh();
                waterDropListView.stopLoadMore();
                break;
            // A fresh first page replaces the rows, the cursor, the end flag, the header question
            // and the adapter's answered flag.
            case 1:
                waterDropListView.stopRefresh();
                dismissLoaddingBar();
                BeanWrapper<Question> beanWrapper_refresh = (BeanWrapper<Question>) event.object;
                mNext = beanWrapper_refresh.data.next;
                askDetailAdapter.refreshData(beanWrapper_refresh.data.datas);
                isLast = beanWrapper_refresh.data.page_is_last;
                askDetailTopView.refreshData(beanWrapper_refresh.data.question);
                // self_is_answer tells the adapter whether the current user has already answered.
                askDetailAdapter.refreshAnswer(beanWrapper_refresh.data.question.self_is_answer);
                break;
            // A further page is appended, and its cursor and end flag replace the old ones.
            case 2:
                waterDropListView.stopLoadMore();
                BeanWrapper<Question> beanWrapper = (BeanWrapper<Question>) event.object;
                mNext = beanWrapper.data.next;
                askDetailAdapter.addData(beanWrapper.data.datas);
                isLast = beanWrapper.data.page_is_last;
                break;
            // Result of sending an answer. Its message is always shown. Code 211 opens a dialog
            // whose yes button calls applyAsk; that result returns as code 4. Any other code
            // clears the input and reloads from page "0", so the new answer appears.
            case 3:
                BeanWrapper bw = (BeanWrapper) event.object;
                SnackUtils.Show(mEt_input, bw.msg);
                if (bw.code == 211) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.cf_msg)
                            .setMessage(R.string.cf_msg_apply)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    askPresenter.applyAsk();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                } else {
                    mEt_input.setText("");
                    mNext = "0";
                    askPresenter.getAskDetail(count, mNext, mAsk.id, true);
                }
                break;
            // Result of applyAsk. Only its message is shown.
            case 4:
                BeanWrapper apply_bw = (BeanWrapper) event.object;
                SnackUtils.Show(mEt_input, apply_bw.msg);
                break;
        }
    }

}
