/*
 * Issues the question-related network calls (my questions list, open questions list, question
 * detail, question types, sending an answer and applying to answer) and reports each outcome by
 * posting a controller object on the default EventBus instead of returning a value. Each method
 * merges the shared common parameters from BasePresenter into its request map, enqueues the
 * Retrofit call asynchronously and, in the callback, uses isSuccessRequest to choose between a
 * data event and an error event. Subscribers tell results apart by the integer code given to each
 * controller, so the paging lists use a separate code for next-page results. Failures usually show
 * a toast as well as posting COMMONERRORCODE.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;

import com.zalnenex.soft.bean.Ask;
import com.zalnenex.soft.bean.AskTypeEntity;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.PageBeanWrapper;
import com.zalnenex.soft.bean.Question;
import com.zalnenex.soft.controller.AskActivityController;
import com.zalnenex.soft.controller.AskDetailActivityController;
import com.zalnenex.soft.controller.AskGrabFragmentController;
import com.zalnenex.soft.controller.AskMyActivityController;
import com.zalnenex.soft.controller.AskMyFragmentController;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.UserCenterController;
import com.zalnenex.soft.model.IAskModel;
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
 * 问题的业务逻辑
 */
public class AskPresenter extends BasePresenter {

    /**
     * Keeps the context for toasts and picks up the shared Retrofit client through BasePresenter.
     */
    public AskPresenter(Context mContext) {
        super(mContext);
    }


    /**
     * @param state 问题分类, 加载下一页时回调的标识为 state + 4
     * @param count 数量
     * @param next  next 系统返回的结果
     * @param type  问题类型, 小于0时不传
     */
    public void getMyAskList(final int state, int count, String next, int type, final boolean refresh) {

        // The proxy is not kept in a field, so each call creates its own service instance.
        IAskModel iAskModel = retrofit.create(IAskModel.class);
        Map<String, Object> params = new HashMap<>();
        // Common parameters go in first, so cat, count, next and type, added afterwards, replace
        // any common entry with the same key.
        params.putAll(getCommonParams());
        params.put("cat", state);
        params.put("count", count);
        params.put("next", next);
        // A negative type means no filter: for example type -1 leaves the key out entirely, while
        // 0 is sent as a real value.
        if (type >= 0) {
            params.put("type", type);
        }

        // The call runs asynchronously, so this method returns before any data arrives and the
        // result is delivered only through the posted event.
        iAskModel.getMyAskList(params).enqueue(new Callback<BeanWrapper<PageBeanWrapper<List<Ask>>>>() {
            @Override
            public void onResponse(Response<BeanWrapper<PageBeanWrapper<List<Ask>>>> response) {

                if (isSuccessRequest(response)) {

                    BeanWrapper<PageBeanWrapper<List<Ask>>> mBeans = response.body();
                    // A refresh carries the plain category code and a next page carries state + 4,
                    // e.g. category 1 refreshes as 1 and pages as 5, so one subscriber can tell a
                    // reload from a page; this only stays unambiguous while no category equals
                    // another category plus 4.
                    if (refresh) {
                        EventBus.getDefault().post(new AskMyFragmentController(state, mBeans));
                    } else {
                        EventBus.getDefault().post(new AskMyFragmentController(state + 4, mBeans));
                    }

                } else {
                    // Reached both for a non-200 response and for a body code of 400, so an
                    // expired login also shows the generic server-error toast here.
                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, ExceptionManager.NetStatus.SERVER_ERROR));
                    // The error event carries only COMMONERRORCODE, with no category, so the
                    // subscriber gets the same event whichever tab asked.
                    EventBus.getDefault().post(new AskMyFragmentController(BaseController.COMMONERRORCODE));
                }

            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                // The network exception is mapped to an error code that picks the toast text; the
                // posted event is the same one used for a server error.
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                EventBus.getDefault().post(new AskMyFragmentController(BaseController.COMMONERRORCODE));
            }
        });

    }

    /**
     * @param state 问题分类, 加载下一页时回调的标识为 state + 4
     * @param count 数量
     * @param next  next 分页占位符
     * @param type  问题类型, 小于0时不传
     */
    public void getAskList(final int state, int count, String next, int type, final boolean refresh) {

        // Same request shape as getMyAskList, but sent through getAskList and reported to
        // AskGrabFragmentController.
        IAskModel iAskModel = retrofit.create(IAskModel.class);
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("cat", state);
        params.put("count", count);
        params.put("next", next);
        if (type >= 0) {
            params.put("type", type);
        }


        iAskModel.getAskList(params).enqueue(new Callback<BeanWrapper<PageBeanWrapper<List<Ask>>>>() {
            @Override
            public void onResponse(Response<BeanWrapper<PageBeanWrapper<List<Ask>>>> response) {
                if (isSuccessRequest(response)) {
                    BeanWrapper<PageBeanWrapper<List<Ask>>> mBeans = response.body();
                    // Same state / state + 4 split as the my-questions list, e.g. category 2
                    // refreshes as 2 and pages as 6.
                    if (refresh) {
                        EventBus.getDefault().post(new AskGrabFragmentController(state, mBeans));
                    } else {
                        EventBus.getDefault().post(new AskGrabFragmentController(state + 4, mBeans));
                    }
                } else {

                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, ExceptionManager.NetStatus.SERVER_ERROR));
                    EventBus.getDefault().post(new AskGrabFragmentController(BaseController.COMMONERRORCODE));

                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                EventBus.getDefault().post(new AskGrabFragmentController(BaseController.COMMONERRORCODE));
            }
        });

    }

    /**
     * @param count       分页请求个数
     * @param next        分页占位符
     * @param question_id 问题ID
     */
    public void getAskDetail(int count, String next, int question_id, final boolean refresh) {

        IAskModel iAskModel = retrofit.create(IAskModel.class);
        Map<String, Object> params = new HashMap<String, Object>();
        // count is put before the common parameters, so a common entry named count would overwrite
        // it, whereas next and question_id, added after, win over any common entry with the same
        // key.
        params.put("count", count);
        params.putAll(getCommonParams());
        params.put("next", next);
        params.put("question_id", question_id);
        iAskModel.getAskDetail(params).enqueue(new Callback<BeanWrapper<Question>>() {
            @Override
            public void onResponse(Response<BeanWrapper<Question>> response) {
                if (isSuccessRequest(response)) {

                    BeanWrapper<Question> mBeans = response.body();
                    // Detail results use fixed codes: 1 for a refresh and 2 for the next page of
                    // the same question.
                    if (refresh) {
                        EventBus.getDefault().post(new AskDetailActivityController(1, mBeans));
                    } else {
                        EventBus.getDefault().post(new AskDetailActivityController(2, mBeans));
                    }
                } else {
                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, ExceptionManager.NetStatus.SERVER_ERROR));
                    EventBus.getDefault().post(new AskDetailActivityController(BaseController.COMMONERRORCODE));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                EventBus.getDefault().post(new AskDetailActivityController(BaseController.COMMONERRORCODE));
            }
        });

    }

    /**
     * 获取问题类型
     */
    public void getAskType() {
        IAskModel iAskModel = retrofit.create(IAskModel.class);
        Map<String, Object> params = new HashMap<>();
        // Only the common parameters are sent.
        params.putAll(getCommonParams());

        iAskModel.getAskType(params).enqueue(new Callback<BeanWrapper<List<AskTypeEntity>>>() {
            @Override
            public void onResponse(Response<BeanWrapper<List<AskTypeEntity>>> response) {
                if (isSuccessRequest(response)) {
                    // One response body is posted to three controllers with their own codes (0x01,
                    // 0x01, 0x02), so the ask screen, the my-ask screen and the user center all
                    // get the type list from a single request.
                    EventBus.getDefault().post(new AskActivityController(0x01, response.body()));
                    EventBus.getDefault().post(new AskMyActivityController(0x01, response.body()));
                    EventBus.getDefault().post(new UserCenterController(0x02, response.body()));
                } else {
                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, ExceptionManager.NetStatus.SERVER_ERROR));
                    // Every one of the three subscribers gets an error event, matching the success
                    // fan-out.
                    EventBus.getDefault().post(new AskActivityController(BaseController.COMMONERRORCODE));
                    EventBus.getDefault().post(new AskMyActivityController(BaseController.COMMONERRORCODE));
                    EventBus.getDefault().post(new UserCenterController(BaseController.COMMONERRORCODE));

                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                EventBus.getDefault().post(new AskActivityController(BaseController.COMMONERRORCODE));
                EventBus.getDefault().post(new AskMyActivityController(BaseController.COMMONERRORCODE));
                EventBus.getDefault().post(new UserCenterController(BaseController.COMMONERRORCODE));
            }
        });

    }

    /**
     * 详情发送数据*
     *
     * @param questionId 问题id
     * @param value      内容
     * @param controller 各个回调页面传递的实体
     */
    public void sendContent(int questionId, String value, final Object controller) {

        // controller must be a BaseController, since the success path casts it and stores the
        // response body in its object field before posting it back.
        IAskModel iAskModel = retrofit.create(IAskModel.class);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", value);
        params.putAll(getCommonParams());
        params.put("question_id", questionId);

        iAskModel.sendAnswer(params).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {
                // On success the body is written into the caller's own controller before it is
                // posted, so the subscriber reads the result from object.
                if (isSuccessRequest(response)) {
                    ((BaseController) controller).object = response.body();
                    EventBus.getDefault().post(controller);
                } else {
                    // An unsuccessful response only shows a toast; no event is posted in that
                    // case.
                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, ExceptionManager.NetStatus.SERVER_ERROR));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
                // On a network failure the caller's controller is posted without this call setting
                // its object, so the subscriber sees whatever object it already held.
                EventBus.getDefault().post(controller);

            }
        });

    }

    /**
     * 申请回答
     */
    public void applyAsk() {

        IAskModel iAskModel = retrofit.create(IAskModel.class);
        Map<String, Object> params = new HashMap<>();
        // Only the common parameters are sent; no question id goes with this request.
        params.putAll(getCommonParams());

        iAskModel.applyAnswer(params).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {
                if (isSuccessRequest(response)) {
                    // Reported to the detail screen with code 4, next to its refresh (1) and
                    // next-page (2) codes.
                    EventBus.getDefault().post(new AskDetailActivityController(4, response.body()));
                } else {
                    // Here and on network failure only a toast is shown; no event is posted either
                    // way.
                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, ExceptionManager.NetStatus.SERVER_ERROR));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int errorCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, errorCode));
            }
        });
    }
}
