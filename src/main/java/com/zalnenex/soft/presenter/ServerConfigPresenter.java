/*
 * Fetches configuration values from the server, stores them in the private SharedPreferences file
 * "system_prefrence", then asks CoachApplication to reload its system config. Both methods follow
 * the same path: they enqueue with the common parameters, skip a rejected response or null data,
 * write the fields, commit and reinitialise. A failure is only passed to parseNetWorkException,
 * with no toast and no event, so callers get no signal of success or failure.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.ServerConfig;
import com.zalnenex.soft.model.IServerConfigModel;
import com.zalnenex.soft.ui.activity.CoachApplication;
import com.core.library.ExceptionManager;

import retrofit.Callback;
import retrofit.Response;

public class ServerConfigPresenter extends BasePresenter {

    public ServerConfigPresenter(Context mContext) {
        super(mContext);
    }

    /**
     * 请求系统的key
     */
    public void getServerKeyConfig() {
        IServerConfigModel iServerConfigModel = retrofit.create(IServerConfigModel.class);
        iServerConfigModel.getSystemKeyConfig(getCommonParams()).enqueue(new Callback<BeanWrapper<ServerConfig>>() {
            @Override
            public void onResponse(Response<BeanWrapper<ServerConfig>> response) {
                if (isSuccessRequest(response)) {
                    BeanWrapper<ServerConfig> result = response.body();
                    ServerConfig serverConfig = result.data;
                    // A successful response whose data is null leaves both the stored values and
                    // the application's config untouched.
                    if (serverConfig != null) {
                        SharedPreferences prefs = CoachApplication.getInstance().getSharedPreferences(
                                "system_prefrence",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("n", serverConfig.getN());
                        editor.putString("rkey", serverConfig.getRkey());
                        editor.putString("e", serverConfig.getE());
                        // commit writes before it returns, so initSystemConfig runs only after the
                        // three values are stored.
                        editor.commit();
                        //初始化Application里面的系统配置文件
                        CoachApplication.getInstance().initSystemConfig();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.parseNetWorkException(t);
            }
        });

    }


    /**
     * Follows the same flow as getServerKeyConfig but stores upurl and uptoken. It writes to the
     * same preference file, and an editor touches only the keys it puts, so neither request clears
     * the other's values.
     */
    public void getQiniu() {
        IServerConfigModel iServerConfigModel = retrofit.create(IServerConfigModel.class);
        iServerConfigModel.getQiniuConfig(getCommonParams()).enqueue(new Callback<BeanWrapper<ServerConfig>>() {
            @Override
            public void onResponse(Response<BeanWrapper<ServerConfig>> response) {
                if (isSuccessRequest(response)) {
                    BeanWrapper<ServerConfig> result = response.body();
                    ServerConfig serverConfig = result.data;
                    if (serverConfig != null) {
                        SharedPreferences prefs = CoachApplication.getInstance().getSharedPreferences(
                                "system_prefrence",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("upurl", serverConfig.getUpurl());
                        editor.putString("uptoken", serverConfig.getUptoken());
                        editor.commit();
                        //初始化Application里面的系统配置文件
                        CoachApplication.getInstance().initSystemConfig();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.parseNetWorkException(t);
            }
        });

    }
}
