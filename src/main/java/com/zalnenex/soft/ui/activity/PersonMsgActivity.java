/*
 * Shows a user profile and lets the avatar be replaced. The User in the intent fills the avatar
 * and name at once, while UserPresenter.getUserDetail fetches the full record, which arrives as
 * event code 1 and is drawn by renderUserData. Tapping the avatar opens SelectImageActivity. The
 * returned file path is uploaded with QIniuUpload and the resulting key is passed to the
 * presenter, after which event code 2 triggers a fresh fetch.
 */
package com.zalnenex.soft.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.PersonMsgActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.QIniuUpload;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.utils.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PersonMsgActivity extends BaseActivity {


    /**
     * Key of the intent extra holding the User shown before the fetch completes.
     */
    public static final String USERDATA = "user_Data";
    private ImageView mIv_avatar;
    private TextView mTv_name;
    private TextView mTv_phone;
    private TextView mTv_car_model;
    private TextView mTv_car_num;
    private TextView mTv_company;
    private TextView mTv_msg;
    private UserPresenter userPresenter;
    /**
     * Starts as the intent's User and is replaced by the fetched one on event code 1.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_msg_layout);
        setActionBarTitle(R.string.cf_person_msg_title);
        bindViews();
    }

    private void bindViews() {
        mIv_avatar = (ImageView) this.findViewById(R.id.iv_avatar);
        mTv_name = (TextView) this.findViewById(R.id.tv_name);
        mTv_phone = (TextView) this.findViewById(R.id.tv_phone);
        mTv_car_model = (TextView) this.findViewById(R.id.tv_car_model);
        mTv_car_num = (TextView) this.findViewById(R.id.tv_car_num);
        mTv_company = (TextView) this.findViewById(R.id.tv_company);
        mTv_msg = (TextView) this.findViewById(R.id.tv_msg);

        userPresenter = new UserPresenter(this);

        initData();
    }

    private void initData() {
        // The loading bar is shown before the request and closed by event code 1; the intent data
        // serves only until then.
        showLoaddingBar();
        userPresenter.getUserDetail();
        mUser = this.getIntent().getParcelableExtra(USERDATA);
        if (mUser != null) {
            imageLoader.displayImage(mUser.user_logo, mIv_avatar, Constants.img_options);
            mTv_name.setText(mUser.user_name);
        }

    }

    public void onEventMainThread(PersonMsgActivityController event) {
        super.commonEvent(event);
        switch (event.code) {
            case 1:
                dismissLoaddingBar();
                // The fetched user replaces the intent copy even when it is null, in which case
                // renderUserData leaves the views as they were.
                mUser = (User) event.object;
                renderUserData();

                break;

            case 2:
                // Code 2 refetches the user so the new avatar and any changed fields appear.
                userPresenter.getUserDetail();
                break;

            default:
                break;
        }
    }


    /**
     * Shows the loading bar and uploads the file. When the upload returns a JSON response, its key
     * is handed to the presenter; a null response counts as failure and shows a toast. The bar is
     * dismissed in both cases.
     */
    public void uploadImage(String path, final int type) {
        showLoaddingBar();

        File file = new File(path);
        QIniuUpload.uploadFile(file, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Upload progress is only logged.
                Logger.d(percent + "");
            }

        }, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info,
                                 JSONObject response) {
                if (response != null) {
                    userPresenter.uploadImage(key);
                    Logger.d(key + "--" + info.toString() + "--" + response.toString());
                } else {
                    ToastUtils.mustShow(getApplicationContext(), "上传失败");
                }
                dismissLoaddingBar();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled and requestCode is not checked, so any successful result with
        // a "file_path" extra starts an upload.
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("file_path");
            if (StringUtils.isEmpty(path)) {
                ToastUtils.mustShow(getApplicationContext(), "没有获取到照片！请重试");
            } else {
                // The local path is kept as the avatar's tag.
                mIv_avatar.setTag(path);
                uploadImage(path, 1);
            }
        }

    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                Intent intent = new Intent(this, SelectImageActivity.class);
                // Request code 1; the picked path is read in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_msg:

                // Dials the hotline only when it is non-empty.
                if (!TextUtils.isEmpty(mUser.service_hotline)) {
                    CommonUtils.callPhone(this, mUser.service_hotline);
                }

                break;
        }
    }

    /**
     * Fills every field, passing the nullable strings through getNotNullString. addOnClick for the
     * avatar and hotline views is called only here, after a fetched user is rendered.
     */
    private void renderUserData() {
        if (mUser != null) {
            // radiu_90_options replaces the img_options used when the intent's user was shown.
            imageLoader.displayImage(mUser.user_logo, mIv_avatar, Constants.radiu_90_options);
            mTv_name.setText(mUser.user_name);
            mTv_phone.setText(CommonUtils.getNotNullString(mUser.mobile));
            mTv_car_model.setText(CommonUtils.getNotNullString(mUser.car_type));
            mTv_car_num.setText(CommonUtils.getNotNullString(mUser.plate_number));
            mTv_company.setText(CommonUtils.getNotNullString(mUser.organi));
            mTv_msg.setText(Html.fromHtml(getResources().getString(R.string.cf_person_msg,
                    CommonUtils.getNotNullString(mUser.service_hotline))));
            addOnClick(mTv_msg);
            addOnClick(mIv_avatar);
        }
    }

}
