/*
 * Collects the details for accompanying-driver authentication: name, ID number, a car-number
 * field, and three photos (ID front, ID back and licence). Each photo is picked through
 * SelectImageActivity and shown in its ImageView. It is then uploaded through QIniuUpload, and the
 * returned key is stored in img_params under its request code as a string. isNext runs after every
 * upload and every text change, and colours the next button. The tap handler checks the same
 * condition again, renames the photo keys to request fields, and either forwards the map to
 * HaveCarAuthentication2Activity or submits it through UserPresenter.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.controller.HaveCarAuthenticationActivityController;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.utils.QIniuUpload;
import com.zalnenex.soft.utils.SnackUtils;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.utils.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CarAuthenticationActivity extends BaseActivity {

    /** 车牌号 */
    public EditText mEt_car_num;
    /** 车证图片 */
    public Button mBtn_upload_license;
    public ImageView mIv_step3;
    public ImageView mIv_card_positive;
    public TextView mTv_other_msg;
    /** 身份证图片正面 */
    public Button mBtn_upload_positive;
    public TextView mTv_last_msg;
    /** 下一步 */
    public Button mTv_next;
    public ImageView mIv_step2;
    public ImageView mIv_card_opposite;
    /** 姓名 */
    public EditText mEt_name;
    /** 身份证图片反面 */
    public Button mBtn_upload_opposite;
    /** 身份证号 */
    public EditText mEt_card_num;
    public ImageView mIv_step1;
    public ImageView mIv_license;
    /**
     * Holds upload keys under "1" (ID front), "2" (licence) and "3" (ID back). Re-uploading one
     * type replaces its key instead of adding an entry, so three entries means three distinct
     * photos have been uploaded.
     */
    private HashMap<String, String> img_params = new HashMap<>();
    /**
     * Defaults to true and is replaced in initData from the HAVE_CAR extra; it chooses between
     * forwarding to the next step and submitting directly.
     */
    private boolean                 mHave_car  = true;
    public UserPresenter            userPresenter;

    /**
     * Intent extra key that is read in initData and passed on to AuthenticationSuccessActivity.
     */
    public static final String HAVE_CAR = "have_car";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScrollContentView(R.layout.activity_car_authentication_layout);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_accompanying_au);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_333333));
        bindViews();
    }

    private void bindViews() {

        userPresenter = new UserPresenter(this);

        mEt_name = (EditText) findViewById(R.id.et_name);
        mEt_card_num = (EditText) findViewById(R.id.et_card_num);
        mEt_car_num = (EditText) findViewById(R.id.et_car_num);
        mIv_card_positive = (ImageView) findViewById(R.id.iv_card_positive);
        mBtn_upload_positive = (Button) findViewById(R.id.btn_upload_positive);
        mIv_card_opposite = (ImageView) findViewById(R.id.iv_card_opposite);
        mBtn_upload_opposite = (Button) findViewById(R.id.btn_upload_opposite);
        mIv_license = (ImageView) findViewById(R.id.iv_license);
        mBtn_upload_license = (Button) findViewById(R.id.btn_upload_license);
        mTv_next = (Button) findViewById(R.id.tv_next);
        mIv_step1 = (ImageView) findViewById(R.id.iv_step1);
        mIv_step2 = (ImageView) findViewById(R.id.iv_step2);
        mIv_step3 = (ImageView) findViewById(R.id.iv_step3);
        mTv_other_msg = (TextView) findViewById(R.id.tv_other_msg);
        mTv_last_msg = (TextView) findViewById(R.id.tv_last_msg);

        addOnClick(mIv_card_positive);
        addOnClick(mIv_card_opposite);
        addOnClick(mIv_license);
        addOnClick(mTv_next);
        // Upload buttons are registered by id; onClick maps them to request codes 1, 3 and 2,
        // which later become the upload types.
        addOnClick(R.id.btn_upload_opposite);
        addOnClick(R.id.btn_upload_license);
        addOnClick(R.id.btn_upload_positive);

        // initData only adjusts the step indicators; the watchers added after it recompute the
        // next button on every edit.
        initData();

        mEt_name.addTextChangedListener(new CustomTextWatch());
        mEt_card_num.addTextChangedListener(new CustomTextWatch());
        mEt_car_num.addTextChangedListener(new CustomTextWatch());
    }

    private void initData() {

        // When the extra is missing, the have-car flow is assumed. Without a car, the middle step
        // is hidden and every "3" in the last step's label becomes "2", so a label numbered 3
        // reads as step 2.
        this.mHave_car = getIntent().getBooleanExtra(HAVE_CAR, true);
        if (!mHave_car) {
            mIv_step2.setVisibility(View.INVISIBLE);
            mTv_other_msg.setVisibility(View.INVISIBLE);
            String msg = mTv_last_msg.getText().toString();
            mTv_last_msg.setText(msg.replace("3", "2"));
        }
    }

    /**
     * Runs commonEvent first. Code 1 carries a BeanWrapper whose code 0 opens the success screen
     * with NEW_TASK and CLEAR_TASK, so back cannot return to this form. Any other code shows the
     * server message in a snackbar.
     */
    public void onEventMainThread(HaveCarAuthenticationActivityController event) {
        super.commonEvent(event);
        switch (event.code) {
            case 1:
                BeanWrapper beanWrapper = (BeanWrapper) event.object;
                if (beanWrapper.code == 0) {
                    Intent intent = new Intent(this, AuthenticationSuccessActivity.class);
                    intent.putExtra(HAVE_CAR, mHave_car);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    SnackUtils.Show(mEt_car_num, beanWrapper.msg);
                }
                break;
        }
    }

    /**
     * Same condition as the next tap: at least three map entries and all three text fields
     * non-empty. It only sets clickability and background. Example: ID front and licence uploaded
     * with all text filled gives two entries, so the button stays grey.
     */
    private void isNext() {
        if (img_params.size() >= 3 && !TextUtils.isEmpty(mEt_car_num.getText().toString()) && !TextUtils.isEmpty(mEt_name.getText().toString()) && !TextUtils
            .isEmpty(mEt_card_num.getText().toString())) {
            mTv_next.setClickable(true);
            mTv_next.setBackgroundResource(R.drawable.green_15c115_4dp_radius_shape);
        } else {
            mTv_next.setClickable(false);
            mTv_next.setBackgroundResource(R.drawable.grey_cccccc_4dp_radius_shape);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        // Request codes 1, 2 and 3 mean ID front, licence and ID back. Each branch reads the
        // "file_path" extra, shows the decoded image, tags the view with the path and uploads
        // under the same code. A result other than RESULT_OK changes nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    final String file_path = data.getStringExtra("file_path");
                    // An empty path shows a toast and returns before the view or the map is
                    // touched.
                    if (StringUtils.isEmpty(file_path)) {
                        ToastUtils.mustShow(getApplicationContext(),"没有获取到照片！请重试");
                        return;
                    }
                    bitmap = BitmapFactory.decodeFile(file_path);
                    mIv_card_positive.setImageBitmap(bitmap);
                    mIv_card_positive.setTag(file_path);
                    uploadImage(file_path, 1);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    final String file_path = data.getStringExtra("file_path");
                    if (StringUtils.isEmpty(file_path)) {
                        ToastUtils.mustShow(getApplicationContext(),"没有获取到照片！请重试");
                        return;
                    }
                    bitmap = BitmapFactory.decodeFile(file_path);
                    mIv_license.setImageBitmap(bitmap);
                    mIv_license.setTag(file_path);
                    uploadImage(file_path, 2);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    final String file_path = data.getStringExtra("file_path");
                    if (StringUtils.isEmpty(file_path)) {
                        ToastUtils.mustShow(getApplicationContext(),"没有获取到照片！请重试");
                        return;
                    }
                    bitmap = BitmapFactory.decodeFile(file_path);
                    mIv_card_opposite.setImageBitmap(bitmap);
                    mIv_card_opposite.setTag(file_path);
                    uploadImage(file_path, 3);
                }
                break;
        }
    }

    /**
     * The loading bar covers the whole upload, and the completion handler dismisses it in both
     * branches. A non-null response stores the key under the type ("1", "2" or "3") and rechecks
     * the button. A null response only shows a toast, so the photo still appears in its view but
     * does not count toward the three entries.
     */
    public void uploadImage(String filePath, final int type) {
        showLoaddingBar();
        QIniuUpload.uploadFile(new File(filePath), new UpProgressHandler() {
            @Override public void progress(String key, double percent) {
                // Progress is only logged, as a fraction passed straight to the logger.
                Logger.d(percent + "");
            }
        }, new UpCompletionHandler() {
            @Override public void complete(String key, ResponseInfo info, JSONObject response) {
                if (response != null) {
                    Logger.d(key + "--" + info.toString() + "--" + response.toString());
                    img_params.put(type + "", key);
                    isNext();
                } else {
                    ToastUtils.mustShow(getApplicationContext(),"上传失败");
                }
                dismissLoaddingBar();
            }
        });
    }

    @Override protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // These request codes must match the branches in onActivityResult: front 1, back 3,
            // licence 2.
            case R.id.btn_upload_positive:
                startActivityForResult(new Intent(this, SelectImageActivity.class), 1);
                break;
            case R.id.btn_upload_opposite:
                startActivityForResult(new Intent(this, SelectImageActivity.class), 3);
                break;
            case R.id.btn_upload_license:
                startActivityForResult(new Intent(this, SelectImageActivity.class), 2);
                break;
            case R.id.tv_next:
                // The isNext condition is evaluated again before anything is sent; if it fails, a
                // snackbar asks for the form to be completed.
                if (img_params.size() >= 3 && !TextUtils.isEmpty(mEt_car_num.getText().toString()) && !TextUtils.isEmpty(mEt_name.getText().toString()) && !TextUtils
    	            .isEmpty(mEt_card_num.getText().toString())) {
                    // The next screen scales up from point (200, 200) within the tapped button,
                    // starting at zero size.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 200, 200, 0, 0);
                    // Each photo's key is moved once, so a tap after coming back from the car screen
                    // keeps them; a photo taken again in between replaces its key.
                    if (img_params.containsKey("1")) img_params.put("card_fron", img_params.remove("1"));
                    if (img_params.containsKey("2")) img_params.put("driving_licence", img_params.remove("2"));
                    if (img_params.containsKey("3")) img_params.put("card_back", img_params.remove("3"));
                    // The text fields go into the same map under request names; the car-number
                    // field is sent as "job".
                    img_params.put("name", mEt_name.getText().toString());
                    img_params.put("id_number", mEt_card_num.getText().toString());
                    img_params.put("job", mEt_car_num.getText().toString());
                    // With a car, "type" is set to "2" and the whole map is passed as the
                    // Serializable "data" extra to the second step. Without a car, the map is
                    // submitted at once with 2 as the second argument and no "type" entry.
                    if (mHave_car) {
                        Intent intent = new Intent(this, HaveCarAuthentication2Activity.class);
                        img_params.put("type", 2 + "");
                        intent.putExtra("data", img_params);
                        ActivityCompat.startActivity(this, intent, options.toBundle());
                    } else {
                        userPresenter.coach_auth(img_params, 2);
                    }
                } else {
                    SnackUtils.Show(mBtn_upload_license, R.string.cf_complete_msg);
                }
                break;
        }
    }

    /**
     * One instance is attached per field. Only afterTextChanged acts, rerunning isNext after each
     * edit so the button follows the text.
     */
    private class CustomTextWatch implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            isNext();
        }
    }
}
