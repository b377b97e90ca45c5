/*
 * Reads and updates the grab settings through two form-posted Retrofit calls.
 */
package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.SettingList;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ISettingList {

    @FormUrlEncoded @POST("/grab/setting_list")
    Call<BeanWrapper<SettingList>> getSettingList(@FieldMap Map<String, String> params);

    /**
     * Sends the map's fields plus three explicit fields. The two int values go as decimal text,
     * and the service string goes as given.
     */
    @FormUrlEncoded @POST("/grab/setting") Call<BeanWrapper> updateSettingList(@FieldMap
            Map<String, String> params, @Field("order_receiving_type") int
            order_receiving_type, @Field("service_type") int service_type, @Field("service") String
            service);

}
