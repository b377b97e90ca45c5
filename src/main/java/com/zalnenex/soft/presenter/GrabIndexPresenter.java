/*
 * Drives the home screen: a one-minute timer that posts a refresh tick, a location lookup whose
 * result triggers the home data request, and a request that changes the work status. The public
 * getIndexData only starts GetLocation with this presenter's handler. When the handler receives
 * MSG_LOCATION it reads lat and lon from the message and calls the private getIndexData, which
 * saves the coordinates and fetches the data. Results reach MainActivityController subscribers
 * through EventBus, each kind with its own code.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.GrabIndex;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.MainActivityController;
import com.zalnenex.soft.model.IGrabIndexModel;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.GetLocation;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ExceptionManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.Response;

/**
 * 首页
 */
public class GrabIndexPresenter extends BasePresenter {


    public GrabIndexPresenter(Context mContext) {
        super(mContext);
    }

    /**
     * Non-null only while the timer runs; startTime checks it so a second call adds no second
     * timer, and stopTime clears it so the timer can start again.
     */
    private ScheduledExecutorService mScheduledExecutorService = null;

    public void startTime() {
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1);
            // The first tick comes after one minute, then one every minute; the event is posted
            // from the executor's thread, not the main thread.
            mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MainActivityController(0x03));
                }
            }, 1, 1, TimeUnit.MINUTES);
        }
    }

    public void stopTime() {
        if (mScheduledExecutorService != null) {
            // After shutdown a scheduled pool by default runs no more periodic tasks, so the ticks
            // stop.
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }


    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * presenter, so location messages are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GetLocation.MSG_LOCATION://获取首页内容
                    Bundle bundle = msg.getData();
                    // Missing values default to 0, so a message without coordinates still triggers
                    // a request at 0, 0.
                    double lat = bundle.getDouble("lat", 0);
                    double lon = bundle.getDouble("lon", 0);
                    getIndexData(lon, lat);
                    break;
            }
        }
    };


    public void getIndexData() {

        // Returns at once; the home data request starts only when handler receives MSG_LOCATION.
        new GetLocation(mContext, handler).getInfo();
    }


    public void startWork(final int state) {
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("status", state);

        IGrabIndexModel iGrabIndexModel = retrofit.create(IGrabIndexModel.class);
        iGrabIndexModel.startWork(params).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {
                if (isSuccessRequest(response)) {
                    BeanWrapper mWrapper = response.body();
                    // state goes to the server as status; 1 is reported as 0x06 and any other
                    // value as 0x07, e.g. 0 gives 0x07.
                    if (state == 1) {
                        EventBus.getDefault().post(new MainActivityController(0X06, mWrapper));
                    } else {
                        EventBus.getDefault().post(new MainActivityController(0x07, mWrapper));
                    }
                } else {
                    // An unsuccessful response posts the error event without a toast.
                    EventBus.getDefault().post(new MainActivityController(BaseController.COMMONERRORCODE));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                EventBus.getDefault().post(new MainActivityController(BaseController.COMMONERRORCODE));
            }
        });
    }


    /**
     * 首页数据
     */
    private void getIndexData(double lon, double lat) {

        try {
            // The last coordinates are stored as strings and rewritten only when either differs,
            // e.g. stored 0/0 with new 30.5/120.1 commits, while the same pair again writes
            // nothing.
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("system_prefrence", Context.MODE_PRIVATE);
            double tmp_long = Double.parseDouble(mSharedPreferences.getString("lon", "0"));
            double tmp_lat = Double.parseDouble(mSharedPreferences.getString("lat", "0"));
            if (tmp_lat != lat || tmp_long != lon) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("lon", lon + "");
                editor.putString("lat", lat + "");
                editor.commit();
            }
        } catch (Exception e) {
            // A parse failure of the stored values is only logged; the request below still runs.
            ExceptionManager.PrintException(e);
        }

        IGrabIndexModel iGrabIndexModel = retrofit.create(IGrabIndexModel.class);
        // The model takes lat before lon, the reverse of this method's own parameter order.
        iGrabIndexModel.getGrabIndexData(getCommonParams(), lat, lon).enqueue(new Callback<BeanWrapper<GrabIndex>>() {
            @Override
            public void onResponse(Response<BeanWrapper<GrabIndex>> response) {
                if (isSuccessRequest(response)) {
                    // Home data is reported with code 0x02, distinct from the timer's 0x03.
                    EventBus.getDefault().post(new MainActivityController(0x02, response.body()));
                } else {
                    EventBus.getDefault().post(new MainActivityController(BaseController.COMMONERRORCODE));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                EventBus.getDefault().post(new MainActivityController(BaseController.COMMONERRORCODE));
            }
        });
    }
}
