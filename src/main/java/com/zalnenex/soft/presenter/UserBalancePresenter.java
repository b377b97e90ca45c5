/*
 * Requests balance data with a count and a next value and posts the result as a
 * UserBalanceController event on EventBus. A refresh posts code 1 and a further load posts code 2;
 * both failure paths post COMMONERRORCODE, in different constructor forms.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.UserBalance;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.UserBalanceController;
import com.zalnenex.soft.model.IUserBalanceModel;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ExceptionManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;

/**
 * 教练余额信息
 */
public class UserBalancePresenter extends BasePresenter {

    public UserBalancePresenter(Context mContext) {
        super(mContext);
    }


    public void getUserBalance(final boolean refresh, int count, String next) {
        IUserBalanceModel iUserBalanceModel = retrofit.create(IUserBalanceModel.class);
        Map<String, Object> params = new HashMap<>();
        // count and next are added after the common parameters and sent unchanged.
        params.putAll(getCommonParams());
        params.put("count", count);
        params.put("next", next);
        iUserBalanceModel.getUserBalanceData(params).enqueue(new Callback<BeanWrapper<UserBalance>>() {
            @Override
            public void onResponse(Response<BeanWrapper<UserBalance>> response) {
                if (isSuccessRequest(response)) {
                    // refresh picks the event code: true posts 1 and false posts 2, both with the
                    // full wrapper.
                    if (refresh) {
                        EventBus.getDefault().post(new UserBalanceController(1, response.body()));
                    } else {
                        EventBus.getDefault().post(new UserBalanceController(2, response.body()));
                    }
                } else {
                    // A rejected response posts code 1 with COMMONERRORCODE even when refresh is
                    // false, and shows no toast.
                    EventBus.getDefault().post(new UserBalanceController(1, BaseController.COMMONERRORCODE));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                // A network failure shows a toast and posts the single-argument error event,
                // unlike the two-argument form used for a rejected response.
                EventBus.getDefault().post(new UserBalanceController(BaseController.COMMONERRORCODE));
            }
        });


    }
}
