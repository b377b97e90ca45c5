/*
 * Feedback screen: the submit button sends the trimmed text through UserPresenter.
 * onEventMainThread handles code 1 by hiding the loading bar and showing the returned message.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.controller.FeedBackActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.SnackUtils;

public class FeedBackActivity extends BaseActivity {

    private EditText mEt_feedback;
    private Button   mBtn_submit;
    private UserPresenter userPresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_layout);
        setActionBarTitle(R.string.cf_feedback);
        bindViews();
    }

    private void bindViews() {
        mBtn_submit = (Button) findViewById(R.id.btn_submit);
        mEt_feedback = (EditText) findViewById(R.id.et_feedback);
        addOnClick(mBtn_submit);
        userPresenter = new UserPresenter(this);
    }

    @Override protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // Trimmed first, so text made only of whitespace counts as empty and is rejected
                // without a request.
                String feedbackStr = mEt_feedback.getText().toString().trim();
                if (TextUtils.isEmpty(feedbackStr)) {
                    SnackUtils.Show(mBtn_submit, R.string.cf_not_empty);
                } else {
                    // The loading bar stays up until onEventMainThread receives code 1.
                    showLoaddingBar();
                    userPresenter.sendFeedBack(feedbackStr);
                }
                break;
        }
    }

    public void onEventMainThread(FeedBackActivityController event) {
        super.commonEvent(event);
        switch (event.code) {
            case 1:
                dismissLoaddingBar();
                BeanWrapper result = (BeanWrapper) event.object;
                // The returned message is shown whatever the result, and the typed text is kept in
                // the field.
                SnackUtils.Show(mBtn_submit, result.msg);
                break;
        }
    }
}
