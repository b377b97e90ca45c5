/*
 * Sends the signed-in user's account and profile requests to the server through Retrofit service
 * interfaces and reports each outcome by posting a controller object on the default EventBus
 * instead of returning a value. Each public method builds a parameter map that includes
 * getCommonParams(), creates the service from the inherited retrofit instance and enqueues the
 * call, so the method returns before any reply arrives. Results are routed by controller class
 * plus an integer code, with BaseController.COMMONERRORCODE used for network failures, so a screen
 * sees a result only if it subscribes to the matching controller class. No per-request state is
 * kept between calls; only the inherited context and Retrofit instance are shared.
 */
package com.zalnenex.soft.presenter;

import android.content.Context;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.IntegralPageBean;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.ApplyMoneyController;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.controller.FeedBackActivityController;
import com.zalnenex.soft.controller.HaveCarAuthenticationActivity2Controller;
import com.zalnenex.soft.controller.HaveCarAuthenticationActivityController;
import com.zalnenex.soft.controller.LoginActivityController;
import com.zalnenex.soft.controller.MyIntegralActivityController;
import com.zalnenex.soft.controller.MyRankActivityController;
import com.zalnenex.soft.controller.PersonMsgActivityController;
import com.zalnenex.soft.controller.PhoneAuthenticationController;
import com.zalnenex.soft.controller.SettingActivityController;
import com.zalnenex.soft.controller.UpdatePasswordActivityController;
import com.zalnenex.soft.controller.UserCenterController;
import com.zalnenex.soft.model.IGrabIndexModel;
import com.zalnenex.soft.model.IUserModel;
import com.zalnenex.soft.ui.activity.CoachApplication;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ExceptionManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;

/**
 * Declares no fields of its own: mContext and retrofit come from BasePresenter, and the anonymous
 * callbacks below reach mContext through this presenter, so the presenter stays reachable while
 * any enqueued call is pending.
 */
public class UserPresenter extends BasePresenter{


    /**
     * The context is handed to BasePresenter and is later used for every toast these methods show.
     */
    public UserPresenter(Context mContext) {
        super(mContext);
    }

    /**
     * 上传头像
     *
     * @param newImageString 头像
     */
    public void uploadImage(String newImageString) {

        Map<String, Object> params = new HashMap<>();
        // Common parameters go in first, so a key written afterwards, such as user_logo, replaces
        // any common value of the same name.
        params.putAll(getCommonParams());
        params.put("user_logo", newImageString);
        params.put("push_on", 1);

        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.uploadImage(params).enqueue(new Callback<BeanWrapper<User>>() {
            @Override
            public void onResponse(Response<BeanWrapper<User>> response) {
                // The reply is not checked here: any response, whatever its status or body, posts
                // code 2 with no payload; only onFailure posts the error code.
                EventBus.getDefault().post(new PersonMsgActivityController(2));
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure is logged, turned into an int code by ExceptionManager, shown
                // as a toast text from Constants.parseNetCode, and then reported with
                // COMMONERRORCODE so the subscriber learns the call ended; the same sequence
                // repeats in every onFailure below.
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new PersonMsgActivityController(BaseController.COMMONERRORCODE));
            }
        });
    }

    /**
     * 教练认证
     *
     * @param params 认证参数
     * @param type   1: 结果发给 HaveCarAuthenticationActivity2Controller，其他: 发给 HaveCarAuthenticationActivityController
     */
    public void coach_auth(Map<String, String> params, final int type) {

        // The common parameters are written into the caller's own map, so afterwards the caller's
        // map also holds them, and they replace any caller entry that has the same key.
        params.putAll(getCommonParams());

        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.coach_auth(params).enqueue(new Callback<BeanWrapper>() {

            @Override
            public void onResponse(Response<BeanWrapper> response) {
                if (isSuccessRequest(response)) {
                    // type picks the receiver: 1 sends code 1 to
                    // HaveCarAuthenticationActivity2Controller, and any other value, e.g. 0 or 2,
                    // sends it to HaveCarAuthenticationActivityController; when isSuccessRequest
                    // is false nothing is posted here.
                    if (type == 1) {
                        EventBus.getDefault().post(new HaveCarAuthenticationActivity2Controller(1, response.body()));
                    } else {
                        EventBus.getDefault().post(new HaveCarAuthenticationActivityController(1, response.body()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                // The same type test routes the error code, so each controller sees failures only
                // for requests made with its own type value.
                if (type == 1) {
                    EventBus.getDefault().post(new HaveCarAuthenticationActivity2Controller(BaseController.COMMONERRORCODE));
                } else {
                    EventBus.getDefault().post(new HaveCarAuthenticationActivityController(BaseController.COMMONERRORCODE));
                }
            }
        });

    }

    /**
     * 注册的网络请求
     *
     * @param phone 电话号码
     * @param code  验证码
     */
    public void register(final String phone, final String code) {
        IUserModel iUserModelRegister = retrofit.create(IUserModel.class);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("vercode", code);
        // Here the common parameters are added last, so if getCommonParams() carried a mobile or
        // vercode key it would replace the phone and code put just above.
        params.putAll(getCommonParams());

        iUserModelRegister.userRegister(params).enqueue(new Callback<BeanWrapper<User>>() {

            @Override
            public void onResponse(Response<BeanWrapper<User>> response) {

                if (isSuccessRequest(response)) {
                    // Code 3 is this method's success event; getPhoneCode posts code 2 on the same
                    // controller class, so the subscriber must tell the two apart by code.
                    EventBus.getDefault().post(new PhoneAuthenticationController(3, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new PhoneAuthenticationController(BaseController.COMMONERRORCODE));

            }

        });

    }

    /**
     * 设置用户工作标签
     */
    public void setUserTag(final String tagJsonStr) {
        IUserModel iUserModel = retrofit.create(IUserModel.class);
        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("tags", tagJsonStr);

        iUserModel.setUserTag(params).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {

                // Unlike most methods here, a rejected reply is reported too: code 4 with the body
                // on success, otherwise a toast built from the HTTP status and the common error
                // code.
                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new UserCenterController(4, response.body()));
                } else {
                    ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, response.code()));
                    EventBus.getDefault().post(new UserCenterController(BaseController.COMMONERRORCODE));
                }

            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new UserCenterController(BaseController.COMMONERRORCODE));
            }
        });
    }

    /**
     * 拉取用户信息
     */
    public void getUserInfo(final BaseController baseController) {

        // The caller supplies the controller to post, so any screen can receive the user by
        // passing an instance of its own controller type.
        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.getUserInfo(getCommonParams()).enqueue(new Callback<BeanWrapper<User>>() {
            @Override
            public void onResponse(Response<BeanWrapper<User>> response) {

                if (isSuccessRequest(response)) {
                    User user = response.body().data;
                    // The caller's instance is filled in and posted as is; passing one instance to
                    // two overlapping calls would hand subscribers the same object holding
                    // whichever user was stored last.
                    baseController.object = user;
                    EventBus.getDefault().post(baseController);
                }
            }

            @Override
            public void onFailure(Throwable t) {

                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                // Failure is signalled by setting code to -1 on the caller's controller and
                // posting it; object keeps whatever value it held before.
                baseController.code = -1;
                EventBus.getDefault().post(baseController);
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserDetail() {


        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.getUserDetail(getCommonParams()).enqueue(new Callback<BeanWrapper<User>>() {

            @Override
            public void onResponse(Response<BeanWrapper<User>> response) {

                // On a non-success response this shows the server message in a toast, or for an
                // HTTP error status (no body) the status's message, and posts no event.
                if (isSuccessRequest(response)) {

                    User user = response.body().data;
                    // Code 1 carries the user object itself, while uploadImage posts code 2 on
                    // this same controller class with no payload.
                    EventBus.getDefault().post(new PersonMsgActivityController(1, user));

                } else {
                    ToastUtils.mustShow(mContext, response.body() == null
                            ? Constants.parseNetCode(mContext, response.code()) : response.body().getMsg());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new PersonMsgActivityController(BaseController.COMMONERRORCODE));

            }
        });
    }

    /**
     * 申请提现
     */
    public void applyMoney(Map<String, String> map) {
        IUserModel iUserModel = retrofit.create(IUserModel.class);
        // As in coach_auth, the common parameters are added into the caller's map in place.
        map.putAll(getCommonParams());

        iUserModel.appMoney(map).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {

                if (isSuccessRequest(response)) {
                    // Only a successful reply posts code 1; when isSuccessRequest is false this
                    // method posts nothing, so a waiting subscriber gets no event from here.
                    EventBus.getDefault().post(new ApplyMoneyController(1, response.body()));
                }

            }

            @Override
            public void onFailure(Throwable exc) {
                ExceptionManager.PrintException(exc);
                int failCode = ExceptionManager.parseNetWorkException(exc);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new ApplyMoneyController(BaseController.COMMONERRORCODE));
            }

        });
    }


    /**
     * 登录
     *
     * @param phone  手机号码
     * @param passwd 密码
     */
    public void userLogin(final String phone, final String passwd) {

        Map<String, String> params = new HashMap<>();
        params.putAll(getCommonParams());
        // push_id is read from the application singleton when this method runs, not when the reply
        // arrives, and is sent as client_id.
        params.put("client_id", CoachApplication.getInstance().push_id);
        params.put("mobile", phone);
        // The password is put into the parameter map exactly as passed; this method applies no
        // hashing or encoding to it.
        params.put("password", passwd);

        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.userLogin(params).enqueue(new Callback<BeanWrapper<User>>() {
            @Override
            public void onResponse(Response<BeanWrapper<User>> response) {
                if (isSuccessRequest(response)) {

                    EventBus.getDefault().post(new LoginActivityController(1, response.body()));

                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new LoginActivityController(BaseController.COMMONERRORCODE));
            }

        });

    }


    /**
     * 获取验证码
     */
    public void getPhoneCode(String phone, final int type) {

        Map<String, Object> params = new HashMap<>();
        params.putAll(getCommonParams());
        params.put("mobile", phone);
        // type is sent to the server and also decides below which controller receives the reply.
        params.put("type", type);

        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.getPhoneCode(params).enqueue(new Callback<BeanWrapper<User>>() {
            @Override
            public void onResponse(Response<BeanWrapper<User>> response) {

                if (isSuccessRequest(response)) {

                    BeanWrapper<User> bw = response.body();
                    // type 1 posts code 2 on PhoneAuthenticationController and type 2 posts code 1
                    // on UpdatePasswordActivityController; any other type, e.g. 3, posts no event
                    // even on success.
                    switch (type) {

                        case 1:
                            EventBus.getDefault().post(new PhoneAuthenticationController(2, bw));
                            break;
                        case 2:
                            EventBus.getDefault().post(new UpdatePasswordActivityController(1, bw));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));

                // For a type other than 1 or 2 the failure toast still shows, but no error event
                // follows.
                switch (type) {

                    case 1:
                        EventBus.getDefault().post(new PhoneAuthenticationController(BaseController.COMMONERRORCODE));
                        break;
                    case 2:
                        EventBus.getDefault().post(new UpdatePasswordActivityController(BaseController.COMMONERRORCODE));
                        break;
                }

            }

        });
    }


    /**
     * 发送意见反馈
     */
    public void sendFeedBack(String content) {

        Map<String, Object> map = new HashMap<>();
        map.putAll(getCommonParams());
        map.put("content", content);
        IUserModel iUserModel = retrofit.create(IUserModel.class);
        // The reply carries no typed payload; code 1 on FeedBackActivityController is the only
        // success event.
        iUserModel.sendFeedBack(map).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {
                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new FeedBackActivityController(1, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new FeedBackActivityController(BaseController.COMMONERRORCODE));
            }

        });

    }

    /**
     * 忘记密码，提交新密码
     */
    public void getPasswd(String phone, String pass, String code) {
        // UpdatePasswordActivityController gets code 1 from getPhoneCode with type 2 and code 2
        // from this method, so both steps of a password reset share one subscriber, which must
        // check the code.
        Map<String, Object> map = new HashMap<>();
        map.putAll(getCommonParams());
        map.put("mobile", phone);
        map.put("password", pass);
        map.put("vercode", code);
        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.getPasswd(map).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {

                if (isSuccessRequest(response)) {

                    EventBus.getDefault().post(new UpdatePasswordActivityController(2, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new UpdatePasswordActivityController(BaseController.COMMONERRORCODE));
            }

        });


    }

    /**
     * 获取积分列表
     */
    public void getScore(int count, String next, final boolean refresh) {

        // count and next are sent unchanged; the method keeps no paging position itself, so the
        // caller must supply next for every page it asks for.
        Map<String, Object> map = new HashMap<>();
        map.putAll(getCommonParams());
        map.put("count", count);
        map.put("next", next);
        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.getScore(map).enqueue(new Callback<BeanWrapper<IntegralPageBean>>() {
            @Override
            public void onResponse(Response<BeanWrapper<IntegralPageBean>> response) {

                if (isSuccessRequest(response)) {

                    BeanWrapper<IntegralPageBean> bw = response.body();
                    // refresh true posts code 1 and false posts code 2, letting the subscriber
                    // tell a refreshed first page from a further page of the same list.
                    if (refresh) {
                        EventBus.getDefault().post(new MyIntegralActivityController(1, bw));
                    } else {
                        EventBus.getDefault().post(new MyIntegralActivityController(2, bw));
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new MyIntegralActivityController(BaseController.COMMONERRORCODE));
            }

        });

    }


    /**
     * 积分转余额
     */
    public void change_toMoney() {

        Map<String, Object> map = new HashMap<>();
        map.putAll(getCommonParams());
        IUserModel iUserModel = retrofit.create(IUserModel.class);
        // Only the common parameters are sent; success posts code 4 on
        // MyIntegralActivityController, the class getScore uses with codes 1 and 2, and failures
        // of both methods share COMMONERRORCODE, so the subscriber cannot tell from the event
        // which request failed.
        iUserModel.changeToMontey(map).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {

                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new MyIntegralActivityController(4, response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {

                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new MyIntegralActivityController(BaseController.COMMONERRORCODE));
            }

        });
    }

    /**
     * 获取我的排名
     */
    public void getUserRank() {

        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.getMyRank(getCommonParams()).enqueue(new Callback<BeanWrapper<User>>() {
            @Override
            public void onResponse(Response<BeanWrapper<User>> response) {
                if (isSuccessRequest(response)) {
                    // The rank reply is typed as a User, and only its data field is posted, as
                    // code 1.
                    User user = response.body().data;
                    EventBus.getDefault().post(new MyRankActivityController(1, user));
                }
            }

            @Override
            public void onFailure(Throwable t) {

                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new MyRankActivityController(BaseController.COMMONERRORCODE));
            }

        });
    }

    /**
     * 退出登录
     */
    public void logout() {

        IUserModel iUserModel = retrofit.create(IUserModel.class);
        iUserModel.logout(getCommonParams()).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {

                if (isSuccessRequest(response)) {

                    // Success posts code 2 with no body; this method itself clears no locally
                    // stored user data.
                    EventBus.getDefault().post(new SettingActivityController(2));
                }
            }

            @Override
            public void onFailure(Throwable t) {

                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new SettingActivityController(BaseController.COMMONERRORCODE));
            }

        });
    }


    /**
     * 将工作状态设为休息（status = 0）
     */
    public void sleepWork() {

        // Uses IGrabIndexModel's startWork endpoint with status set to 0, the value this method's
        // doc gives for resting.
        Map<String, Object> map = new HashMap<>();
        map.putAll(getCommonParams());
        map.put("status", 0);
        IGrabIndexModel iGrab = retrofit.create(IGrabIndexModel.class);
        iGrab.startWork(map).enqueue(new Callback<BeanWrapper>() {
            @Override
            public void onResponse(Response<BeanWrapper> response) {

                if (isSuccessRequest(response)) {
                    EventBus.getDefault().post(new UserCenterController(5, response.body()));
                } else {
                    // A rejected reply posts the error code without a toast here, whereas
                    // setUserTag also shows one for the HTTP status.
                    EventBus.getDefault().post(new UserCenterController(BaseController.COMMONERRORCODE));
                }

            }

            @Override
            public void onFailure(Throwable t) {
                ExceptionManager.PrintException(t);
                int failCode = ExceptionManager.parseNetWorkException(t);
                ToastUtils.mustShow(mContext, Constants.parseNetCode(mContext, failCode));
                EventBus.getDefault().post(new UserCenterController(BaseController.COMMONERRORCODE));
            }
        });


    }
}
