/*
 * Runs the phone step of sign-up: a code button requests an SMS code and counts down once per
 * second, and two buttons register with the phone and the second text field and then open
 * CarAuthenticationActivity. A single-thread scheduled executor posts tick events through
 * EventBus, and onEventMainThread applies them on the main thread by decrementing total_time until
 * it reaches zero. The same handler takes the code-request result (event code 2) and the register
 * result (event code 3). A successful register sets register and reads haveCar, which must be set
 * before each register call.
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

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.PhoneAuthenticationController;
import com.zalnenex.soft.presenter.ServerConfigPresenter;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Phone verification step of sign-up: requests an SMS code, runs a 30-second countdown on the code
 * button, registers with phone and code, then opens CarAuthenticationActivity.
 */
public class PhoneAuthenticationActivity extends BaseActivity {

    public EditText mEt_phone;
    public Button mBtn_au;
    public EditText mEt_password;
    public Button mBtn_have_car;
    public Button mBtn_no_car;
    private UserPresenter userPresenter;
    private ServerConfigPresenter serverConfigPresenter;
    private boolean register = false;

    private static final long DEFAULT_TIME = Constants.TOTAL_TIME;
    /**
     * Seconds still shown on the code button. It is decremented only in onEventMainThread and
     * reset to DEFAULT_TIME when it reaches zero.
     */
    private volatile long total_time = DEFAULT_TIME;
    /**
     * Null whenever no countdown is running; startTime uses this to avoid starting a second
     * executor, and shutService sets it back to null.
     */
    private ScheduledExecutorService mScheduledExecutorService = null;
    /**
     * Set by whichever car button started the register call, and read when the register result
     * arrives to choose the have_car extra.
     */
    private boolean haveCar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_authentication_layout);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is used without a null check, so the layout and theme must provide
        // an action bar.
        actionBar.setTitle(R.string.cf_phone_au);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        bindViews();
    }

    private void bindViews() {
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mBtn_au = (Button) findViewById(R.id.btn_au);
        mEt_password = (EditText) findViewById(R.id.et_password);
        mBtn_have_car = (Button) findViewById(R.id.btn_have_car);
        mBtn_no_car = (Button) findViewById(R.id.btn_no_car);
        // The tag is 0 while the button is idle and 1 while counting down; onClick and the tick
        // handler switch between the two.
        mBtn_au.setTag(0);
        userPresenter = new UserPresenter(this);
        serverConfigPresenter = new ServerConfigPresenter(this);
        addOnClick(mBtn_au);
        addOnClick(mBtn_have_car);
        addOnClick(mBtn_no_car);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick executor so no tick events are posted after the activity is gone.
        shutService();

    }

    void shutService() {
        if (mScheduledExecutorService != null) {
            if (!mScheduledExecutorService.isShutdown()) {
                mScheduledExecutorService.shutdownNow();
            }
            // Clearing the field lets a later startTime create a fresh executor instead of reusing
            // a shut-down one.
            mScheduledExecutorService = null;
        }
    }

    /**
     * Posts a countdown tick event once per second.
     */
    public void startTime() {
        // Repeated calls while a countdown is running schedule nothing new, so there are never two
        // tick streams.
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1);
            mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The event is posted from the executor thread; the UI is changed only in
                    // onEventMainThread on the main thread.
                    EventBus.getDefault().post(new PhoneAuthenticationController(1));
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_au:
                CommonUtils.popSoftkeyboard(this, mEt_phone, false);
                // Shows the full count at once, because the first tick arrives only after one
                // second. With total_time 30 the button reads 30, then 29 a second later.
                mBtn_au.setText("" + total_time);
                mBtn_au.setTag(1);
                startTime();
                // The button stays unclickable until the tick handler sees total_time reach 0.
                mBtn_au.setClickable(false);
                mBtn_au.setBackgroundResource(R.drawable.grey_cccccc_4dp_radius_shape);
                getPhoneCode();

                break;
            case R.id.btn_have_car:
                // Before registration succeeds, a press registers first; the car screen opens from
                // the register result, with have_car set from haveCar.
                if (!register) {
                    showLoaddingBar();
                    haveCar = true;
                    userPresenter.register(mEt_phone.getText().toString(), mEt_password.getText().toString());
                } else {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 200, 200, 0, 0);
                    ActivityCompat.startActivity(this, new Intent(this, CarAuthenticationActivity.class), options.toBundle());
                }

                break;
            case R.id.btn_no_car:
                if (!register) {
                    haveCar = false;
                    showLoaddingBar();
                    userPresenter.register(mEt_phone.getText().toString(), mEt_password.getText().toString());
                } else {
                    ActivityOptionsCompat options_nocar = ActivityOptionsCompat.makeScaleUpAnimation(v, 200, 200, 0, 0);
                    Intent intent = new Intent(this, CarAuthenticationActivity.class);
                    intent.putExtra("have_car", false);
                    ActivityCompat.startActivity(this, intent, options_nocar.toBundle());
                }

                break;
        }
    }

    private void getPhoneCode() {
        // Sends the phone text untrimmed with type 1, while the password screen asks with type 2.
        userPresenter.getPhoneCode(mEt_phone.getText().toString(), 1);
    }

    public void onEventMainThread(PhoneAuthenticationController event) {
        super.commonEvent(event);
        switch (event.code) {
            case 1:
                // Each tick takes one second off; for example 3, 2, 1, and at 0 the branch below
                // ends the countdown.
                total_time = total_time - 1;
                mBtn_au.setText("" + total_time);
                if (total_time == 0) {
                    shutService();
                    mBtn_au.setClickable(true);
                    mBtn_au.setBackgroundResource(R.drawable.green_15c115_4dp_radius_shape);
                    // Resets the count so the next press starts again from the full time.
                    total_time = DEFAULT_TIME;
                    mBtn_au.setTag(0);
                    mBtn_au.setText(R.string.cf_au);
                }
                break;
            case 2:
                BeanWrapper beanWrapper = (BeanWrapper) event.object;
                // A non-zero result code shows the server message; code 0 shows nothing, because
                // the countdown already gives feedback.
                if (beanWrapper.code != 0) {
                    SnackUtils.Show(mBtn_au, beanWrapper.getMsg());
                }
                break;
            case 3:
                dismissLoaddingBar();
                BeanWrapper<User> userBeanWrapper = (BeanWrapper) event.object;
                switch (userBeanWrapper.code) {
                    case 0:
                        // Keeps the returned token in the application before calling getQiniu, so
                        // that call runs with the new token stored.
                        CoachApplication.getInstance().putToken(userBeanWrapper.data.token);
                        serverConfigPresenter.getQiniu();
                        SnackUtils.Show(mBtn_au, userBeanWrapper.msg);
                        // From now on the car buttons skip registering and open
                        // CarAuthenticationActivity directly.
                        register = true;

                        Intent intent = new Intent(this, CarAuthenticationActivity.class);
                        if (haveCar) {
                            intent.putExtra("have_car", true);
                        } else {
                            intent.putExtra("have_car", false);
                        }
                        startActivity(intent);
                        break;
                    default:
                        SnackUtils.Show(mBtn_au, userBeanWrapper.msg);
                        break;
                }
                break;
        }
    }
}
