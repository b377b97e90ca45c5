/*
 * Settings screen. It shows the stored user's avatar and name and opens the profile, password,
 * feedback and about screens. It also shares a recommendation text, dials the service hotline,
 * clears the image disk cache and logs out. Cache clearing runs on a worker thread that posts
 * event code 1, and onEventMainThread dismisses the loading bar when it arrives. Event code 2 ends
 * the session: it clears the saved login flag and starts LoginActivity in a new task.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.SettingActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    private FrameLayout mFl_person;
    private ImageView mIv_avatar;
    private TextView mTv_name;
    private FrameLayout mFl_change_passwd;
    private FrameLayout mFl_recomend;
    private FrameLayout mFl_feedback;
    private FrameLayout mFl_about_us;
    private FrameLayout mFl_clear_cache;
    private FrameLayout mFl_contact;
    private Button mBtn_logout;
    private User mUser;
    private UserPresenter userPresenter;
    /**
     * Shared ImageLoader instance, used both to show the avatar and to clear its disk cache.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        setActionBarTitle(R.string.cf_setting);
        bindViews();
    }

    private void bindViews() {
        userPresenter = new UserPresenter(this);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mFl_person = (FrameLayout) findViewById(R.id.fl_person);
        mIv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        mFl_change_passwd = (FrameLayout) findViewById(R.id.fl_change_passwd);
        mFl_recomend = (FrameLayout) findViewById(R.id.fl_recomend);
        mFl_feedback = (FrameLayout) findViewById(R.id.fl_feedback);
        mFl_about_us = (FrameLayout) findViewById(R.id.fl_about_us);
        mFl_clear_cache = (FrameLayout) findViewById(R.id.fl_clear_cache);
        mFl_contact = (FrameLayout) findViewById(R.id.fl_contact);
        mBtn_logout = (Button) findViewById(R.id.btn_logout);
        addOnClick(mFl_change_passwd);
        addOnClick(mFl_recomend);
        addOnClick(mFl_feedback);
        addOnClick(mFl_about_us);
        addOnClick(mFl_clear_cache);
        addOnClick(mFl_contact);
        addOnClick(mBtn_logout);
        addOnClick(mFl_person);
        // The user is read from storage once here; with no stored user the avatar and name keep
        // their layout defaults.
        User user = Constants.getUserInfo(getBaseContext());
        if(user!=null){
            imageLoader.displayImage(user.user_logo,mIv_avatar,Constants.img_options);
            mTv_name.setText(user.user_name);
        }
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.fl_person:
                startActivity(new Intent(this,PersonMsgActivity.class));
                break;
            case R.id.fl_change_passwd:
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                break;
            case R.id.fl_feedback:
                startActivity(new Intent(this,FeedBackActivity.class));
                break;
            case R.id.fl_about_us:
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            case R.id.fl_clear_cache:
                clearCache();
                break;
            case R.id.btn_logout:
                userPresenter.logout();
                break;
            case R.id.fl_recomend:
                // Plain-text share through the system chooser, so the user picks the app that
                // sends the recommendation.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.cf_recommend_text));
                startActivity(Intent.createChooser(share, getString(R.string.cf_recommend)));
                break;
            case R.id.fl_contact:
                // The service hotline kept with the signed-in user, as on the personal info screen.
                mUser = Constants.getUserInfo(getBaseContext());
                // Without a user or with an empty hotline, the press does nothing.
                if (mUser != null && !TextUtils.isEmpty(mUser.service_hotline)) {
                    CommonUtils.callPhone(this, mUser.service_hotline);
                }
                break;
        }
    }

    /**
     * Shows the loading bar first; the worker's event code 1 dismisses it. Only the disk cache is
     * cleared, the memory cache is left as is.
     */
    public void clearCache() {
        showLoaddingBar();
        new Thread(){
            public void run(){
                super.run();
                // Clearing the disk cache does file work, so it runs on this worker thread rather
                // than the main thread.
                imageLoader.getDiskCache().clear();
                EventBus.getDefault().post(new SettingActivityController(1));
            };
        }.start();

    }

    public void onEventMainThread(final SettingActivityController event){
        super.commonEvent(event);
        switch (event.code) {
            case 1:
                dismissLoaddingBar();
                break;
            case 2:
                // Clears the saved login flag before LoginActivity starts.
                Constants.saveLogin(getApplicationContext(),false);

                Intent intent = new Intent(this,LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot
                // return to settings after logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }

    }
}
