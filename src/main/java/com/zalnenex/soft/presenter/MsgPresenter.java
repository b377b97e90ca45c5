/*
 * Fetches the unread message count and the paged message list and reports them on EventBus to
 * MoreActivityController and MsgActivityController. Both requests go through isSuccessRequest: an
 * unsuccessful response posts nothing, while a network failure shows a toast and posts
 * COMMONERRORCODE.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.bean.PageBeanWrapper;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.MoreActivityController;
import com.zalnenex.soft.controller.MsgActivityController;
import com.zalnenex.soft.model.IMsgModel;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ExceptionManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;

/**
 * 消息
 */
public class MsgPresenter extends BasePresenter {

    public MsgPresenter(Context mContext) {
        super(mContext);
    }

    /**
     * 获取最新消息数
     */
    public void getMsgCount() {

        IMsgModel iMsgModel = retrofit.create(IMsgModel.class);

        // The common parameter map is passed on as it is, without a copy.
        iMsgModel.getMsgCount(getCommonParams()).enqueue(new Callback<BeanWrapper<Msg>>() {

            @Override
            public void onResponse(Response<BeanWrapper<Msg>> response) {
                // When the check fails, on an HTTP error or an expired login, no event is posted,
                // so subscribers hear only of network failures.
                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new MoreActivityController(0x01, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                EventBus.getDefault().post(new MoreActivityController(BaseController.COMMONERRORCODE));
            }
        });

    }

    /**
     * 消息列表*
     *
     * @param refresh 刷新还是加载下一页的标志
     * @param next  分页占位符
     * @param count 请求的数据条数
     */
    public void getMsgList(final boolean refresh, String next, int count) {

        IMsgModel iMsgModel = retrofit.create(IMsgModel.class);
        Map<String, Object> params = new HashMap<>();
        // count and next are put before the common parameters, so a common entry with the same key
        // would replace them.
        params.put("count", count);
        params.put("next", next);
        params.putAll(getCommonParams());

        iMsgModel.getMsgList(params).enqueue(new Callback<BeanWrapper<PageBeanWrapper<List<Msg>>>>() {
            @Override
            public void onResponse(Response<BeanWrapper<PageBeanWrapper<List<Msg>>>> response) {
                if (isSuccessRequest(response)) {
                    // A refresh is posted as 0x01 and a next page as 0x02, so the subscriber can
                    // tell a reload from the following page.
                    if (refresh) {//刷新
                        EventBus.getDefault().post(new MsgActivityController(0x01, response.body()));
                    } else {//加载下一页
                        EventBus.getDefault().post(new MsgActivityController(0x02, response.body()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                // Unlike an unsuccessful response, a network failure does produce an error event.
                EventBus.getDefault().post(new MsgActivityController(BaseController.COMMONERRORCODE));
            }
        });
    }
}
