package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.IntegralPageBean;
import com.zalnenex.soft.bean.User;

import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

/**
 * User account endpoints. All of them post form fields except getUserInfo, which is a GET that
 * puts its map in the URL query. getMyRank also decodes its result into User. Methods returning a
 * bare BeanWrapper carry no typed payload.
 */
public interface IUserModel {

    /**
     * 用户注册
     *
     * @param params
     * @return
     */
  @FormUrlEncoded @POST("/user/register")
  Call<BeanWrapper<User>> userRegister(@FieldMap Map<String, String> params);

  /**
   * 获取验证码
   *
   * @param params
   * @return
   */
  @FormUrlEncoded @POST("/sms/send")
  Call<BeanWrapper<User>> getPhoneCode(@FieldMap Map<String, Object> params);


  /**
   * 找回密码
   *
   * @param params
   * @return
   */
  @FormUrlEncoded @POST("/user/get_passwd")
  Call<BeanWrapper> getPasswd(@FieldMap Map<String, Object> params);

  /**
   * 修改头像
   *
   * @param params
   * @return
   */
  @FormUrlEncoded @POST("/user/modify")
  Call<BeanWrapper<User>> uploadImage(@FieldMap Map<String, Object> params);

  /**
   * 登录
   *
   * @param params
   * @return
   */
  @FormUrlEncoded @POST("/user/login")
  Call<BeanWrapper<User>> userLogin(@FieldMap Map<String, String> params);

  /**
   * 获取我的信息
   *
   * @param params
   * @return
   */
  @GET("/user/my_info")
  Call<BeanWrapper<User>> getUserInfo(@QueryMap Map<String, String> params);

  /**
   * 获取用户详情
   *
   * @param params
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/detail")
  Call<BeanWrapper<User>> getUserDetail(@FieldMap Map<String, String> params);

  /**
   * 获取排行榜.
   *
   * @param params
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/ranking")
  Call<BeanWrapper<User>> getMyRank(@FieldMap Map<String, String> params);

  /**
   * 获取积分
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/score")
  Call<BeanWrapper<IntegralPageBean>> getScore(@FieldMap Map<String, Object> params);

  /**
   * 个人资料认证
   *
   * @param params
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/coach_auth")
  Call<BeanWrapper> coach_auth(@FieldMap Map<String, String> params);

  /**
   * 退出登录.
   *
   * @param params
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/logout")
  Call<BeanWrapper> logout(@FieldMap Map<String, String> params);

  /**
   * 提交反馈.
   *
   * @param params
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/feedback")
  Call<BeanWrapper> sendFeedBack(@FieldMap Map<String, Object> params);

  /**
   * 提现.
   *
   * @param params
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/withdraw")
  Call<BeanWrapper> appMoney(@FieldMap Map<String, String> params);

  /**
   * 转冻结、转可用.
   *
   * @param params
   *
   * @return
   */
  @FormUrlEncoded @POST("/user/change_tomoney")
  Call<BeanWrapper> changeToMontey(@FieldMap Map<String, Object> params);


  /**
   * Sets the user's tags. The map values may be of any type and are form-encoded.
   */
  @FormUrlEncoded  @POST("/user/set_tags")
  Call<BeanWrapper> setUserTag(@FieldMap Map<String,Object> params);
}
