/*
 * Opens Baidu Map app navigation from a stored start point to target coordinates passed in the
 * "lat" and "lon" intent extras, then closes itself. The start point is read as strings under the
 * same keys from the "system_prefrence" SharedPreferences. If the Baidu Map app cannot handle
 * navigation, a dialog offers the latest app; cancelling the dialog finishes the activity.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.BaiduMapActivityController;

/**
 * 百度地图
 */
public class BaiduMapActivity extends BaseActivity {

    /**
     * Used both as intent extra keys and as SharedPreferences keys.
     */
    public static final String LAT = "lat";
    public static final String LON = "lon";

    /**
     * 目的地纬度
     */
    private double mTargetLat;
    /**
     * 目的地经度
     */
    private double mTargetLon;
    private LocationListener mLocationListener;
    private boolean first = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map_layout);
        setActionBarTitle(R.string.cf_map);
        bindViews();

    }

    private void bindViews() {
        // -1 marks a missing extra, so a target coordinate of exactly -1 is also treated as
        // missing and the activity closes at once.
        mTargetLat = getIntent().getDoubleExtra(LAT, -1);
        mTargetLon = getIntent().getDoubleExtra(LON, -1);
        if (mTargetLat == -1 || mTargetLon == -1) {
            finish();
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("system_prefrence", Context.MODE_PRIVATE);
        // The stored values are strings; a missing key gives -1, and a non-numeric string makes
        // parseDouble throw NumberFormatException.
        double tmp_lon = Double.parseDouble(sharedPreferences.getString(LON, "-1"));
        double tmp_lat = Double.parseDouble(sharedPreferences.getString(LAT, "-1"));
        // LatLng takes latitude first, then longitude.
        LatLng pt1 = new LatLng(tmp_lat, tmp_lon);
        LatLng pt2 = new LatLng(mTargetLat, mTargetLon);
        NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2);
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
            // Finishing only after navigation starts keeps the activity from staying behind the
            // map app.
            finish();
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            // On failure the activity stays open to host the install dialog.
            showDialog();
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sends the user to get the latest Baidu Map app; the activity is not finished on
                // this path.
                OpenClientUtil.getLatestBaiduMapApp(BaiduMapActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the activity, since there is nothing more to show.
                finish();
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    public void onEventMainThread(BaiduMapActivityController event) {
        // Only the common error code has an effect, which dismisses any loading dialog.
        super.commonEvent(event);
    }

}
