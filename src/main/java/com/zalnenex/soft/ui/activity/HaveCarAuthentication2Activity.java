/*
 * Collects the second step of the have-car verification: city, plate number, car model, a car
 * category picked from three options, and two photos that are uploaded to Qiniu storage as soon as
 * they are chosen. The map handed over by the previous screen is filled with these values and sent
 * through UserPresenter.coach_auth, whose answer comes back as a
 * HaveCarAuthenticationActivity2Controller event. Text watchers, the category dialog and each
 * finished upload all call isNext, which turns the next button green and clickable only once every
 * field and both upload keys are present.
 */
package com.zalnenex.soft.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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
import com.zalnenex.soft.controller.HaveCarAuthenticationActivity2Controller;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.ui.fragment.CitySelectFragment;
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

/**
 * 有车认证
 */
public class HaveCarAuthentication2Activity extends BaseActivity {

    /**
     * Intent extra key under which the calling screen passes the serializable HashMap of fields
     * gathered so far.
     */
    public static final String DATA = "data";
    public TextView mTv_other_msg;
    public TextView mTv_last_msg;
    public ImageView mIv_step1;
    public ImageView mIv_step2;
    public ImageView mIv_step3;
    private EditText mEt_car_type_select;
    private Button mTv_next;
    private EditText mEt_car_num;
    private EditText mEt_car_type;
    private EditText mEt_city;
    private ImageView mIv_driving;
    private ImageView mIv_policy;
    private UserPresenter userPresenter;
    /**
     * Starts empty but is replaced in bindViews by the map from the DATA extra; onClick adds this
     * screen's fields to that map before submitting.
     */
    private HashMap<String,String > params = new HashMap<>();
    /**
     * Storage keys returned by uploads, under "1" for the driving photo and "2" for the policy
     * photo; uploading the same type again overwrites its entry, so the size reaches 2 only after
     * both photos have succeeded.
     */
    private HashMap<String,String > img_params = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScrollContentView(R.layout.activity_have_car_authentication2_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_accompanying_au);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_333333));
        bindViews();
    }

    private void bindViews() {
        userPresenter = new UserPresenter(this);
        mEt_car_type_select = (EditText) findViewById(R.id.et_car_type_select);
        mIv_policy = (ImageView) findViewById(R.id.iv_policy);
        mIv_driving = (ImageView) findViewById(R.id.iv_driving);
        mTv_next = (Button) findViewById(R.id.tv_next);
        mEt_car_num = (EditText) findViewById(R.id.et_car_num);
        mIv_step1 = (ImageView) findViewById(R.id.iv_step1);
        mEt_car_type = (EditText) findViewById(R.id.et_car_type);
        mIv_step2 = (ImageView) findViewById(R.id.iv_step2);
        mIv_step3 = (ImageView) findViewById(R.id.iv_step3);
        mEt_city = (EditText) findViewById(R.id.et_city);
        mTv_other_msg = (TextView) findViewById(R.id.tv_other_msg);
        mTv_last_msg = (TextView) findViewById(R.id.tv_last_msg);
        // Marks the second step indicator as the current one.
        mIv_step2.setBackgroundResource(R.drawable.blue_cricle);
        addOnClick(R.id.tv_next);
        addOnClick(mEt_city);
        addOnClick(R.id.btn_upload_img1);
        addOnClick(R.id.btn_upload_img2);
        addOnClick(mEt_car_type_select);
        // Each watched field re-runs isNext after every edit; the category field has no watcher
        // because only the dialog sets it, and the dialog calls isNext itself.
        mEt_city.addTextChangedListener(new CustomTextWatch());
        mEt_car_type.addTextChangedListener(new CustomTextWatch());
        mEt_car_num.addTextChangedListener(new CustomTextWatch());
        params = (HashMap<String, String>) getIntent().getSerializableExtra(DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 are the ones passed to startActivityForResult in onClick, and they
        // also become the upload type and the img_params key.
        switch (requestCode){
            case 1://驾驶证照片
                if (resultCode == RESULT_OK) {
                    // SelectImageActivity returns the chosen image as a file path in the file_path
                    // extra; an empty path stops here, before any decode or upload.
                    String path = data.getStringExtra("file_path");
                    if (StringUtils.isEmpty(path)){
                        ToastUtils.mustShow(getApplicationContext(),"没有获取到照片！请重试");
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    mIv_driving.setImageBitmap(bitmap);
                    // The local path is kept on the view as its tag, while the storage key arrives
                    // later in img_params.
                    mIv_driving.setTag(path);
                    uploadImage(path,1);
                }
                break;
            case 2://保单照片
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("file_path");
                    if (StringUtils.isEmpty(path)){
                        ToastUtils.mustShow(getApplicationContext(),"没有获取到照片！请重试");
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    mIv_policy.setImageBitmap(bitmap);
                    mIv_policy.setTag(path);
                    uploadImage(path,2);
                }
                break;
        }
    }

    /**
     * Shows the loading bar, uploads the file, and on completion records the key under the type.
     * For example, type 2 stores img_params["2"] and then rechecks the button. The bar is
     * dismissed on success and on failure alike.
     */
    public void uploadImage(final String path, final int type){
        showLoaddingBar();
        QIniuUpload.uploadFile(new File(path), new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Progress is only logged; it does not drive the loading bar.
                Logger.d(percent + "");
            }
        }, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only a stored upload's key is kept; a failed one leaves the photo missing.
                if (info.isOK()) {
                    Logger.d(key + "--" + info.toString() + "--" + response.toString());
                    img_params.put(type+"",key);
                    isNext();
                } else {
                    ToastUtils.mustShow(getApplicationContext(),"上传失败");
                }
                dismissLoaddingBar();
            }
        });
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_next://保存
                // img_params.get returns null for a photo that has not been uploaded, so the map
                // then holds null for that field.
                params.put("vehicle_travel_license",img_params.get("1"));
                params.put("warranty",img_params.get("2"));
                params.put("city",mEt_city.getText().toString());
                params.put("plate_number",mEt_car_num.getText().toString());
                params.put("car_type",mEt_car_type.getText().toString());
                // The category tag is an Integer set by the dialog; concatenating it with an empty
                // string turns tag 3 into "3".
                params.put("car_cat",mEt_car_type_select.getTag() + "");
                // Type 1 sends the result to HaveCarAuthenticationActivity2Controller, which this
                // screen handles. The result arrives as event code 1.
                userPresenter.coach_auth(params,1);
                break;
            case R.id.et_city://位置
                // The city is taken from the fragment only when the positive button is pressed;
                // setting the text fires the watcher, which reruns isNext.
                final CitySelectFragment citySelectFragment = new CitySelectFragment(this);
                AlertDialog citySelectDialog = new AlertDialog.Builder(this,R.style.greyDialog)
                        .setView(citySelectFragment)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String city = citySelectFragment.getCity();
                                mEt_city.setText(city);
                            }
                        })
                        .setTitle(R.string.cf_select_city)
                        .create();
                citySelectDialog.show();
                break;
            case R.id.et_car_type_select://车辆类型选择
                final String [] array = {"轿车（自动挡）", "轿车（手动挡）", "SUV（手动挡）"};
                AlertDialog carType = new AlertDialog.Builder(this, R.style.greyDialog)
                        .setItems(array, new DialogInterface.OnClickListener() {
                            // Runs parallel to array: the chosen index maps to a one-based code,
                            // so index 0 becomes 1 and index 2 becomes 3. The code is stored as
                            // the field's tag for onClick to send.
                            final int [] intarray = {1,2,3};
                            public void onClick(DialogInterface dialog, int which) {
                                mEt_car_type_select.setText(array[which]);
                                mEt_car_type_select.setTag(intarray[which]);
                                // Needed here because this field has no text watcher.
                                isNext();
                            }
                        })
                        .setTitle("请选择").create();
                carType.show();
                break;
            case R.id.btn_upload_img1://驾驶证照片
                startActivityForResult(new Intent(this,SelectImageActivity.class),1);
                break;
            case R.id.btn_upload_img2://保单照片
                startActivityForResult(new Intent(this,SelectImageActivity.class),2);
                break;
        }
    }
    /**
     * Handles the coach_auth result posted as code 1; a wrapper code of 0 means the request was
     * accepted.
     */
    public void onEventMainThread(HaveCarAuthenticationActivity2Controller event){
        super.commonEvent(event);
        switch (event.code){
            case 1:
                BeanWrapper wrapper = (BeanWrapper) event.object;
                if (wrapper.code == 0){
                    // On success the task is cleared, so Back cannot return to the verification
                    // screens, and the success screen is told that this was the have-car path.
                    Intent intent = new Intent(this,AuthenticationSuccessActivity.class);
                    intent.putExtra(CarAuthenticationActivity.HAVE_CAR, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else {
                    // Otherwise the server message is shown in a snackbar anchored to the plate
                    // number field.
                    SnackUtils.Show(mEt_car_num,wrapper.msg);
                }
                break;
        }
    }
    /**
     * Enables the submit button only when both photos are uploaded (img_params has two entries)
     * and the city, model, plate and category texts are all non-empty. Any missing value greys the
     * button out and makes it unclickable again.
     */
    private void isNext(){
        if (img_params.size() == 2
                && !TextUtils.isEmpty(mEt_city.getText().toString())
                && !TextUtils.isEmpty(mEt_car_type.getText().toString())
                && !TextUtils.isEmpty(mEt_car_num.getText().toString())
                && !TextUtils.isEmpty(mEt_car_type_select.getText().toString())){
            mTv_next.setClickable(true);
            mTv_next.setBackgroundResource(R.drawable.green_15c115_4dp_radius_shape);
        }else {
            mTv_next.setClickable(false);
            mTv_next.setBackgroundResource(R.drawable.grey_cccccc_4dp_radius_shape);
        }
    }
    /**
     * Only afterTextChanged does work, so each edit re-evaluates the button once the new text is
     * in place.
     */
    private class CustomTextWatch implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isNext();
        }
    }
}
