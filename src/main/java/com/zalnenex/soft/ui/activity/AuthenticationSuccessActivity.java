/*
 * Shows the steps of a finished authentication, marking step 3 as done and, depending on the
 * "have_car" intent extra, either marking step 2 or hiding it and renumbering the final message.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.HaveCarAuthenticationActivityController;

public class AuthenticationSuccessActivity extends BaseActivity {

    public ImageView mIv_step1;
    public ImageView mIv_step2;
    public ImageView mIv_step3;
    public TextView mTv_other_msg;
    public TextView mTv_last_msg;

    /**
     * Defaults to true and is overwritten from the intent in initData.
     */
    private boolean mHave_car = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_success_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_accompanying_au);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        bindViews();
    }



    private void bindViews() {
        mIv_step1 = (ImageView) findViewById(R.id.iv_step1);
        mIv_step2 = (ImageView) findViewById(R.id.iv_step2);
        mIv_step3 = (ImageView) findViewById(R.id.iv_step3);
        mTv_other_msg = (TextView) findViewById(R.id.tv_other_msg);
        mTv_last_msg = (TextView) findViewById(R.id.tv_last_msg);
        // initData runs only after all views are found, since it changes their visibility, text
        // and backgrounds.
        initData();
    }

    private void initData() {
        // A missing extra counts as having a car, so step 2 is shown and marked.
        mHave_car = getIntent().getBooleanExtra("have_car", true);
        if (!mHave_car) {
            mIv_step2.setVisibility(View.INVISIBLE);
            mTv_other_msg.setVisibility(View.INVISIBLE);
            String msg = mTv_last_msg.getText().toString();
            // String.replace changes every "3" in the layout's text to "2", so a message naming
            // step 3 names step 2 once the middle step is hidden.
            mTv_last_msg.setText(msg.replace("3", "2"));

        } else {
            mIv_step2.setBackgroundResource(R.drawable.blue_cricle);
        }
        // Step 3 is marked in both branches.
        mIv_step3.setBackgroundResource(R.drawable.blue_cricle);
    }

    public void onEventMainThread(HaveCarAuthenticationActivityController event) {
        // Only the common error code has an effect, which dismisses any loading dialog.
        super.commonEvent(event);
    }
}
