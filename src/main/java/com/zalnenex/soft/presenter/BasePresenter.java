/*
 * Shared base for presenters: holds the caller's context and the application-wide Retrofit client,
 * supplies the common request parameters, and decides whether a response counts as successful,
 * sending the user to the login screen when the server reports code 400.
 */
package com.zalnenex.soft.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.ui.activity.CoachApplication;
import com.zalnenex.soft.ui.activity.LoginActivity;
import com.zalnenex.soft.utils.ToastUtils;

import java.util.Date;
import java.util.Map;

import retrofit.Response;
import retrofit.Retrofit;

public abstract class BasePresenter {

    /**
     * 客户端请求服务端的接口
     */
    protected Retrofit retrofit = null;

    protected Context mContext;


    /**
     * 防止用户重复退出登录，
     * 每次请求到用户状态为未登录的时候都记录时间，
     * 当前时间和上次时间大于两秒才跳转页面*
     */
    private static long mTime = 0;

    public BasePresenter(Context mContext) {

        this.mContext = mContext;
        // Taken from the application object, so every presenter uses the same client.
        retrofit = CoachApplication.getInstance().retrofit_2;
    }


    protected Map<String, String> getCommonParams() {
        // Returns the application's own map; AskPresenter copies it with putAll, while some
        // callers pass it on as it is.
        return CoachApplication.getInstance().common_params;
    }


    /**
     * Success needs HTTP 200 and a body code other than 400; anything else returns false.
     */
    protected boolean isSuccessRequest(Response response) {

        boolean isSuccess = false;
        if (response.code() == 200) {
            BeanWrapper beanWrapper = (BeanWrapper) response.body();
            // 400 表示未登录
            if (beanWrapper.code == 400) {
                // mTime is static, so the two-second window is shared by all presenters: of
                // several 400 replies inside 2000 ms only the first opens login, and the rest just
                // return false.
                if ((new Date().getTime() - mTime) > 2000) {
                    mTime = new Date().getTime();
                    ToastUtils.mustShow(CoachApplication.getInstance(), beanWrapper.msg);
                    Intent intent = new Intent(CoachApplication.getInstance(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CoachApplication.getInstance().startActivity(intent);

                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                }

            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

}
