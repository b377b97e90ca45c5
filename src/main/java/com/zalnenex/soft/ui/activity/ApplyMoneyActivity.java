/*
 * Shows an amount passed in by the starting intent and collects six text fields into a form when
 * the apply button is tapped. The form goes to UserPresenter.applyMoney, and the outcome comes
 * back separately as an ApplyMoneyController event whose message is shown as a toast. onCreate
 * sets up the action bar, then calls initViews before initData, because initData writes into
 * mTv_money, which initViews looks up.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.controller.ApplyMoneyController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ApplyMoneyActivity extends BaseActivity {
    private TextView mTv_money;
    private EditText mEt_money, mEt_name, mEt_idcard, mEt_bank_num, mEt_open_bank, mEt_phone;
    private TextView mTv_apply;
    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applymoney_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_apply_money);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);

        initViews();
        initData();
    }

    private void initData() {
        // The intent must carry a "money" string extra that parses as a double. A missing or
        // non-numeric value makes parseDouble throw during onCreate. The parsed number is
        // formatted by CommonUtils and placed into the cf_money string resource.
        mTv_money.setText(getString(R.string.cf_money, CommonUtils.formatNumber(Double.parseDouble(getIntent().getStringExtra("money")))));
    }

    private void initViews() {
        mTv_money = (TextView) findViewById(R.id.tv_money);
        mEt_money = (EditText) findViewById(R.id.et_money);
        mEt_name = (EditText) findViewById(R.id.et_name);
        mEt_idcard = (EditText) findViewById(R.id.et_idcard);
        mEt_bank_num = (EditText) findViewById(R.id.et_bank_num);
        mEt_open_bank = (EditText) findViewById(R.id.et_open_bank);
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mTv_apply = (TextView) findViewById(R.id.tv_apply);

        // The presenter gets the application context, not the activity.
        userPresenter = new UserPresenter(getApplicationContext());

        mTv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toForm always builds a map, so every tap sends a request, even with empty
                // fields.
                Map<String, String> formData = toForm();
                if (formData != null) {
                    userPresenter.applyMoney(formData);
                }
            }
        });
    }

    /**
     * Reads each field exactly as typed, with no trimming or checks, so empty fields are sent as
     * empty strings. The request keys differ from the field names: the phone goes under "mobile",
     * the card number under "account", the opening bank under "bank" and the ID card under
     * "id_number".
     */
    private Map<String, String> toForm() {
        Map<String, String> form_data = new HashMap<String, String>();
        String money = mEt_money.getText().toString();
        String name = mEt_name.getText().toString();
        String idcard = mEt_idcard.getText().toString();
        String bank_num = mEt_bank_num.getText().toString();
        String open_bank = mEt_open_bank.getText().toString();
        String phone = mEt_phone.getText().toString();

        form_data.put("money", money);
        form_data.put("name", name);
        form_data.put("mobile", phone);
        form_data.put("id_number", idcard);
        form_data.put("bank", open_bank);
        form_data.put("account", bank_num);
        return form_data;
    }

    /**
     * BaseActivity.commonEvent runs first for every event. Only code 1 is handled here, and it
     * shows the server message whether beanWrapper.code is 0 or not.
     */
    public void onEventMainThread(ApplyMoneyController event) {
        super.commonEvent(event);
        switch (event.code) {
            case 1: {
                BeanWrapper beanWrapper = (BeanWrapper) event.object;
                if (beanWrapper.code == 0) {
                    ToastUtils.mustShow(CoachApplication.getInstance(), beanWrapper.msg);
                } else {
                    ToastUtils.mustShow(CoachApplication.getInstance(), beanWrapper.msg);
                }
                break;
            }
        }
    }
}
