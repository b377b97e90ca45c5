/*
 * Base for the app's activities. It registers each instance with the default EventBus in onCreate
 * and unregisters it in onDestroy, so subclasses receive controller events in their
 * onEventMainThread methods. Clicks on views registered through addOnClick are routed to an
 * overridable onClick. It also provides action bar titles with a back icon, a loading dialog that
 * commonEvent dismisses on the common error code, image loading through ImageLoader, dp/px
 * conversion, and toolbar tinting from a bitmap palette.
 */
package com.zalnenex.soft.ui.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.core.library.activity.BaseToolBarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * activity基类
 */
public abstract class BaseActivity extends BaseToolBarActivity {

    /**
     * One listener instance is shared by every view passed to addOnClick; it is created in
     * onCreate, so addOnClick must be called after super.onCreate.
     */
    protected BaseOnclick baseOnclick;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Current loading dialog; dismissLoaddingBar sets it back to null.
     */
    protected Dialog dialog;
    protected ImageView iv_base_bg;

    /**
     * Shows the given title with the up arrow drawn using back_icon.
     */
    public void setActionBarTitle(@StringRes int title_res) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title_res);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
    }

    public void setActionBarTitle(String title_res) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title_res);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate; greenrobot EventBus finds handler methods by
        // their onEvent name prefix, which is why subclasses declare onEventMainThread.
        EventBus.getDefault().register(this);
        baseOnclick = new BaseOnclick();
    }

    /**
     * 显示loadding框
     */
    protected void showLoaddingBar() {
        // The 100dp size is applied to the window's layout attributes before show().
        dialog = new AlertDialog.Builder(this).setView(R.layout.common_loadding_dialog).create();
        dialog.setCancelable(true);
        ViewGroup.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = CommonUtils.dip2px(getApplicationContext(), 100);
        layoutParams.width = CommonUtils.dip2px(getApplicationContext(), 100);
        dialog.show();
    }

    /**
     * 隐藏loadding框
     */
    protected void dismissLoaddingBar() {
        // Does nothing when no dialog exists or it is already hidden; clearing the field lets a
        // later call start from a fresh dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 通用错误处理
     *
     * @param event
     */
    public void commonEvent(BaseController event) {
        // Only COMMONERRORCODE is acted on here; other codes are left to the subclass's own
        // handlers.
        if (event.code == BaseController.COMMONERRORCODE) {
            dismissLoaddingBar();
        }
    }

    protected void sendToController(BaseController baseController) {
        // Posts to the default bus, so every registered subscriber for this controller type
        // receives it, including this activity if it handles that type.
        EventBus.getDefault().post(baseController);
    }

    protected void displayImage(ImageView imageView, String url) {
        // Every image is loaded with the shared Constants.img_options.
        imageLoader.displayImage(url, imageView, Constants.img_options);
    }

    protected void addOnClick(int id) {
        // If the id is not in the current layout, findViewById returns null and addOnClick fails
        // on it.
        addOnClick(findViewById(id));
    }

    protected void addOnClick(View v) {
        v.setOnClickListener(baseOnclick);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, which becomes 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // At density 1.5, 5px gives 3.33 + 0.5 = 3.83, which truncates to 3dp.
        return (int) (pxValue / scale + 0.5f);
    }

    private class BaseOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Forwards to the activity, so subclasses override onClick(View) instead of creating
            // their own listeners.
            BaseActivity.this.onClick(v);
        }
    }

    protected void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from being delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 生成toolbar背景色
     *
     * @param bitmap
     */
    protected void generageToolbarColor(Bitmap bitmap) {
        // Palette generation runs asynchronously, and the toolbar changes only once the listener
        // is called.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch vibrant = palette.getVibrantSwatch();
                // With no vibrant swatch, the toolbar and status bar keep their current colours.
                if (vibrant == null) {
                    return;
                }
                toolbar.setBackgroundColor(vibrant.getRgb());
                // Window.setStatusBarColor exists only from Lollipop (API 21), so older devices
                // tint only the toolbar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(vibrant.getRgb());
                }
            }
        });
    }
}
