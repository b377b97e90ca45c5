/*
 * Resets the password by phone: the code button requests an SMS code with type 2 and runs a
 * CountDownTimer on the button. The confirm button checks the fields and then calls getPasswd with
 * phone, new password and code. onEventMainThread shows the server message for a failed code
 * request (event code 1) and handles the password change result (event code 2), closing the screen
 * on success.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.UpdatePasswordActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.SnackUtils;
import com.zalnenex.soft.utils.ToastUtils;

public class UpdatePasswordActivity extends BaseActivity {
    private EditText mEt_phone;
    private EditText mEt_code;
    private Button mBtn_getcode;
    private EditText mEt_input_newpasswd;
    private EditText mEt_sure_passwd;
    private Button mBtn_sure;
    private UserPresenter userPresenter;
    /**
     * The most recent timer; onDestroy cancels only this one.
     */
    private CustomCountDownTimer customCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password_layout);
        setActionBarTitle(R.string.cf_change_passwd);
        bindViews();
    }

    private void bindViews() {
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_code = (EditText) findViewById(R.id.et_code);
        mBtn_getcode = (Button) findViewById(R.id.btn_getcode);
        mEt_input_newpasswd = (EditText) findViewById(R.id.et_input_newpasswd);
        mEt_sure_passwd = (EditText) findViewById(R.id.et_sure_passwd);
        mBtn_sure = (Button) findViewById(R.id.btn_sure);
        addOnClick(mBtn_getcode);
        addOnClick(mBtn_sure);
        userPresenter = new UserPresenter(this);
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_getcode:
                // A blank phone is ignored with no message, and the button stays enabled.
                if(!TextUtils.isEmpty(mEt_phone.getText().toString().trim())) {
                    userPresenter.getPhoneCode(mEt_phone.getText().toString().trim(), 2);
                    mBtn_getcode.setBackgroundResource(R.drawable.grey_cccccc_4dp_radius_shape);
                    mBtn_getcode.setClickable(false);
                    // Counts 30000 ms in 1000 ms steps. The button stays disabled until onFinish,
                    // and every click starts a new timer; onDestroy stops it.
                    customCountDownTimer = new CustomCountDownTimer(30000, 1000);
                    customCountDownTimer.start();
                }
                break;
            case R.id.btn_sure:
                // Checks run in order and stop at the first problem: phone, code, either password
                // field, then whether both passwords match.
                if(TextUtils.isEmpty(mEt_phone.getText().toString().trim())){
                    SnackUtils.Show(mBtn_getcode, R.string.cf_input_phone);
                }else if(TextUtils.isEmpty(mEt_code.getText().toString().trim())){
                    SnackUtils.Show(mBtn_getcode, R.string.cf_input_code);

                }else if(TextUtils.isEmpty(mEt_input_newpasswd.getText().toString().trim())||TextUtils.isEmpty(mEt_sure_passwd.getText().toString().trim())){
                    SnackUtils.Show(mBtn_getcode, R.string.cf_input_passwd);

                }else if(!mEt_input_newpasswd.getText().toString().trim().equals(mEt_sure_passwd.getText().toString().trim())){
                    SnackUtils.Show(mBtn_getcode, R.string.cf_input_passwd_va);
                }else{
                    // The arguments are phone, new password, then code, all trimmed.
                    userPresenter.getPasswd(mEt_phone.getText().toString().trim(), mEt_input_newpasswd.getText().toString().trim(), mEt_code.getText().toString().trim());
                }
                break;
        }
    }

    public void onEventMainThread(UpdatePasswordActivityController event){
        super.commonEvent(event);
        switch (event.code) {
            case 1:
                BeanWrapper<User> beanWrapper = (BeanWrapper<User>) event.object;
                // Only a failure is reported; code 0 leaves the countdown running as the sole
                // feedback.
                if(beanWrapper.code!=0){
                    SnackUtils.Show(mBtn_getcode,beanWrapper.msg);
                }
                break;
            case 2:
                BeanWrapper result = (BeanWrapper) event.object;
                if(result.code==0){
                    // The toast uses the application context, so it stays visible after finish
                    // closes this screen.
                    ToastUtils.mustShow(getApplicationContext(),result.msg);
                    finish();
                }else{
                    SnackUtils.Show(mBtn_getcode,result.msg);

                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customCountDownTimer != null) {
            // Without the cancel, a running timer would still call onTick and onFinish on this
            // destroyed screen's button.
            customCountDownTimer.cancel();
        }
    }

    private class CustomCountDownTimer extends CountDownTimer {

        public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds the remaining time down; for example 29800 ms shows as 29
            // seconds.
            mBtn_getcode.setText(getString(R.string.cf_second,(millisUntilFinished / 1000) + ""));
        }

        @Override
        public void onFinish() {
            // Restores the label, the green background and clickability, so a new code can be
            // requested.
            mBtn_getcode.setText(R.string.cf_get_code);
            mBtn_getcode.setBackgroundResource(R.drawable.green_15c115_4dp_radius_shape);
            mBtn_getcode.setClickable(true);
        }
    }
}
