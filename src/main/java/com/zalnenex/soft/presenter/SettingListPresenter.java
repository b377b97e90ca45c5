/*
 * Reads and updates the setting list on the server and reports results through toasts and
 * MainActivityController events on EventBus. getSettingList posts code 1 on success;
 * updateSettingList shows a toast and posts code 4 only when the server's code is 0. A network
 * failure shows a toast built from the parsed network code.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.SettingList;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.MainActivityController;
import com.zalnenex.soft.model.ISettingList;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ExceptionManager;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.Response;

public class SettingListPresenter extends BasePresenter {


    public SettingListPresenter(Context mContext) {
        super(mContext);
    }

    public void updateSettingList(int order_receiving_type, int service_type, String service) {
        // The common parameters and the three values go to the interface as separate arguments
        // rather than as one merged map.
        ISettingList iSettingList = retrofit.create(ISettingList.class);
        iSettingList.updateSettingList(getCommonParams(), order_receiving_type, service_type, service).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {

                if (isSuccessRequest(response)) {
                    // Passing isSuccessRequest is not enough here: a nonzero code in the body
                    // means the server refused the update, and the method returns before the
                    // success toast and event.
                    if (response.body().code != 0) {
                        // A refusal shows the server's reason instead.
                        ToastUtils.mustShow(mContext, response.body().msg);
                        return;
                    }
                    ToastUtils.mustShow(mContext, R.string.cf_update_success);
                    EventBus.getDefault().post(new MainActivityController(4));
                } else {
                    // A rejected response shows the generic server error text and posts no event.
                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, ExceptionManager.NetStatus.SERVER_ERROR));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                // A failed update shows only this toast; no event is posted, so the screen is not
                // told.
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
            }
        });

    }


    public void getSettingList() {
        ISettingList iSettingList = retrofit.create(ISettingList.class);
        iSettingList.getSettingList(getCommonParams()).enqueue(new Callback<BeanWrapper<SettingList>>() {
            @Override
            public void onResponse(Response<BeanWrapper<SettingList>> response) {
                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new MainActivityController(1, response.body()));
                } else {
                    // A rejected response still posts code 1, with COMMONERRORCODE in place of the
                    // wrapper. A network failure instead uses the single-argument constructor.
                    EventBus.getDefault().post(new MainActivityController(1, BaseController.COMMONERRORCODE));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                //获取首页列表信息错误
                EventBus.getDefault().post(new MainActivityController(BaseController.COMMONERRORCODE));

            }
        });
    }
}
