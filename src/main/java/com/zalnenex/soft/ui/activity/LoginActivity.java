/*
 * Signs a user in with account and password through UserPresenter.userLogin, then waits for the
 * LoginActivityController event that carries the result. A successful reply stores the user's
 * token in CoachApplication, marks the login in Constants and opens MainActivity as a fresh task;
 * a failed reply shows the server message and keeps the user here. The forgot-password and
 * phone-verification links open their screens with a scale-up animation.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.LoginActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;

public class LoginActivity extends BaseActivity {
    public TextView mTv_forget;
    public EditText mEt_account;
    public EditText mEt_password;
    public Button mBtn_login;
    public ImageView mIv_authentication;
    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_login);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        bindViews();
    }

    private void bindViews() {
        mTv_forget = (TextView) findViewById(R.id.tv_forget);
        mEt_account = (EditText) findViewById(R.id.et_account);
        mEt_password = (EditText) findViewById(R.id.et_password);
        mBtn_login = (Button) findViewById(R.id.btn_login);
        mIv_authentication = (ImageView) findViewById(R.id.iv_authentication);
        addOnClick(R.id.btn_login);
        addOnClick(mIv_authentication);
        addOnClick(mTv_forget);
        userPresenter = new UserPresenter(this);
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_forget://忘记密码
                // The animation grows from a zero-sized rectangle placed at 100, 100 pixels inside
                // the tapped view; the phone-verification link uses the same values.
                ActivityOptionsCompat forget_options = ActivityOptionsCompat.makeScaleUpAnimation
                        (v,100,100,
                                0, 0);
                ActivityCompat.startActivity(
                        this, new Intent(this, UpdatePasswordActivity.class), forget_options.toBundle());
                break;
            case R.id.btn_login://登录
                CommonUtils.popSoftkeyboard(this,mEt_account,false);
                CommonUtils.popSoftkeyboard(this,mEt_password,false);
                userPresenter.userLogin(mEt_account.getText().toString(),mEt_password.getText().toString());
                // The loading bar shown here is dismissed in onEventMainThread for every event,
                // whatever its code.
                showLoaddingBar();
                break;
            case R.id.iv_authentication://手机号认证
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation
                        (v,100,100,
                                0, 0);
                ActivityCompat.startActivity(
                        this, new Intent(this, PhoneAuthenticationActivity.class), options.toBundle());
                break;
        }
    }
    /**
     * Code 1 carries the login response; a wrapper code of 0 means success, and its data is the
     * User holding the token.
     */
    public void onEventMainThread(LoginActivityController event){
        super.commonEvent(event);
        dismissLoaddingBar();
        switch (event.code){
            case 1:
                BeanWrapper<User> beanWrapper = (BeanWrapper<User>) event.object;
                if (beanWrapper.code == 0){
                    User user = beanWrapper.data;
                    // The token is stored first. MainActivity then opens with the task cleared,
                    // and finish removes this screen, so Back does not lead back to login.
                    CoachApplication.getInstance().putToken(user.token);
                    Intent intent = new Intent(this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Constants.saveLogin(this,true);
                    finish();
                }else {
                    // On failure the message comes from the wrapper's getMsg and is anchored to
                    // the authentication icon.
                    SnackUtils.Show(mIv_authentication,beanWrapper.getMsg());
                }
                break;
        }
    }
}
