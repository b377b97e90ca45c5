/*
 * Fetches the user's money data by posting the map to /user/user_money and decoding the reply into
 * UserBalance.
 */
package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.UserBalance;

import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface IUserBalanceModel {

    @FormUrlEncoded @POST("/user/user_money")
    Call<BeanWrapper<UserBalance>> getUserBalanceData(@FieldMap Map<String, Object> params);

}
