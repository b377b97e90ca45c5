/*
 * Sends order requests through Retrofit and hands each result to the screens by posting a
 * controller event on the default EventBus, instead of returning it. The requests cover the order
 * list, detail, status change, comment, comment tags and grab. Every request starts from
 * getCommonParams(), adds its own fields to a fresh map and enqueues the call, so each method
 * returns before any result arrives. On failure each callback logs the error, shows a toast built
 * from the parsed network code and posts the matching controller with
 * BaseController.COMMONERRORCODE. A separate single-thread timer, started by startTime and ended
 * by stopTime, posts a list tick once a minute.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Comment;
import com.zalnenex.soft.bean.OrderDetail;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.bean.PageBeanWrapper;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.CommentDialogController;
import com.zalnenex.soft.controller.MainActivityDialogController;
import com.zalnenex.soft.controller.OrderCenterFragmentController;
import com.zalnenex.soft.controller.OrderDetailActivityController;
import com.zalnenex.soft.model.IOrderModel;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ExceptionManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.Response;

/**
 * 关于订单处理
 */
public class OrderPresenter extends BasePresenter {

    /**
     * Holds the minute timer between startTime and stopTime; null means no timer is running, which
     * is the state both methods test.
     */
    private ScheduledExecutorService mScheduledExecutorService = null;

    public OrderPresenter(Context mContext) {
        super(mContext);
    }

    /**
     * 倒计时
     */
    public void startTime() {
        // The null check makes repeated calls harmless: a second startTime while the timer runs
        // schedules nothing more, so ticks never double up.
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1);
            // The first tick fires one minute after the call and then every minute after that;
            // each tick posts code 5 with this presenter as its payload.
            mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // 刷新列表的倒计时
                    EventBus.getDefault().post(new OrderCenterFragmentController(5, OrderPresenter.this));
                }
            }, 1, 1, TimeUnit.MINUTES);
        }
    }

    /**
     * 停止倒计时
     */
    public void stopTime() {
        if (mScheduledExecutorService != null) {
            // By the executor's default policy, shutdown stops further runs of the periodic task.
            // Clearing the field lets a later startTime build a new executor, because a shut-down
            // executor accepts no new schedules.
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    /**
     * 获取订单列表
     *
     * @param lat  纬度
     * @param lng  经度
     */
    public void getOrderList(final int type, double lat, double lng, int count, String next, final boolean refresh) {
        // The type is reflected in the event code, while count and next are sent unchanged
        // alongside it.
        IOrderModel iOrderModel = retrofit.create(IOrderModel.class);
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("type", type);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("count", count);
        params.put("next", next);
        iOrderModel.getOrderList(params).enqueue(new Callback<BeanWrapper<PageBeanWrapper<List<OrderEntity>>>>() {
            @Override
            public void onResponse(Response<BeanWrapper<PageBeanWrapper<List<OrderEntity>>>> response) {
                // A response that isSuccessRequest rejects posts nothing, so the list screen
                // receives neither data nor an error event in that case; the same holds for every
                // method in this class.
                if (isSuccessRequest(response)) {
                    BeanWrapper<PageBeanWrapper<List<OrderEntity>>> listBeanWrapper = response.body();
                    // A refresh shifts the event code up by two: type 1 posts 3 when refresh is
                    // true and 1 when it is false.
                    if (refresh) {
                        EventBus.getDefault().post(new OrderCenterFragmentController(type + 2, listBeanWrapper));
                    } else {
                        EventBus.getDefault().post(new OrderCenterFragmentController(type, listBeanWrapper));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                // parseNetWorkException turns the throwable into a code, and
                // Constants.parseNetCode maps that code to the toast text; the error event is
                // posted after the toast.
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                EventBus.getDefault().post(new OrderCenterFragmentController(BaseController.COMMONERRORCODE));
            }
        });
    }

    /**
     * 获取订单详情
     */
    public void getOrderDetail(int order_id) {
        // Detail, status change and comment tags all report through OrderDetailActivityController,
        // told apart by codes 1, 2 and 3.
        IOrderModel iOrderModel = retrofit.create(IOrderModel.class);
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("order_id", order_id);
        iOrderModel.getOrderDetail(params).enqueue(new Callback<BeanWrapper<OrderDetail>>() {
            @Override
            public void onResponse(Response<BeanWrapper<OrderDetail>> response) {
                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new OrderDetailActivityController(1, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                EventBus.getDefault().post(new OrderDetailActivityController(BaseController.COMMONERRORCODE));
            }
        });
    }

    /**
     * 修改订单的状态
     */
    public void changeOrderStatus(int orderId, int status, String subscribers_number) {

        IOrderModel iOrderModel = retrofit.create(IOrderModel.class);
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("order_id", orderId);
        params.put("status", status);
        params.put("subscribers_number", subscribers_number);
        iOrderModel.changeOrderStatus(params).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {
                if (isSuccessRequest(response)) {
                    // Code 2 carries the whole wrapper, because the status change returns no typed
                    // data.
                    EventBus.getDefault().post(new OrderDetailActivityController(2, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                EventBus.getDefault().post(new OrderDetailActivityController(BaseController.COMMONERRORCODE));
            }
        });
    }

    /**
     * Sends a comment with its tags, user and score, and reports to CommentDialogController with
     * code 1 rather than to the order detail screen. The uid argument goes out under the key
     * "userid".
     */
    public void commentOrder(String content, String tags, String uid, String start_score) {

        IOrderModel iOrderModel = retrofit.create(IOrderModel.class);
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("content", content);
        params.put("tags", tags);
        params.put("userid", uid);
        params.put("start_score", start_score);
        iOrderModel.comment(params).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {
                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new CommentDialogController(1, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                EventBus.getDefault().post(new CommentDialogController(BaseController.COMMONERRORCODE));
            }
        });
    }

    public void getCommentTags(int orderId) {

        IOrderModel iOrderModel = retrofit.create(IOrderModel.class);
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("order_id", orderId);
        iOrderModel.commentTags(params).enqueue(new Callback<BeanWrapper<Comment>>() {
            @Override
            public void onResponse(Response<BeanWrapper<Comment>> response) {
                if (isSuccessRequest(response)) {
                    // Unlike the other callbacks, this one unwraps the body and posts only its
                    // data, so the subscriber receives the Comment object rather than the wrapper.
                    EventBus.getDefault().post(new OrderDetailActivityController(3, response.body().data));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                EventBus.getDefault().post(new OrderDetailActivityController(BaseController.COMMONERRORCODE));
            }
        });
    }

    /**
     * 抢单
     */
    public void grabOrder(int grab_id) {
        IOrderModel iOrderModel = retrofit.create(IOrderModel.class);
        Map<String, Object> params = new HashMap<>();
        // grab_id is put in before the common parameters are merged, so a common entry with the
        // same key would replace it; the other methods add their own fields after the merge.
        params.put("grab_id", grab_id);
        params.putAll(getCommonParams());
        iOrderModel.grabOrder(params).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {
                if (isSuccessRequest(response)) {
                    // A successful grab reports to MainActivityDialogController with code 1.
                    EventBus.getDefault().post(new MainActivityDialogController(1, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int code = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, code));
                EventBus.getDefault().post(new MainActivityDialogController(BaseController.COMMONERRORCODE));
            }
        });
    }

}
