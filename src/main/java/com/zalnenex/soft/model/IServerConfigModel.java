/*
 * Declares two form-posted Retrofit calls that fetch server-side settings: the encryption key from
 * /user/get_encryptionkey and an upload token from /upload/uptoken.
 */
package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.ServerConfig;

import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Both replies decode into the same ServerConfig type.
 */
public interface IServerConfigModel {

    /**
     * 获取系统key
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/user/get_encryptionkey")
    Call<BeanWrapper<ServerConfig>> getSystemKeyConfig(@FieldMap Map<String, String> params);


    /**
     * 获取七牛参数
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/upload/uptoken")
    Call<BeanWrapper<ServerConfig>> getQiniuConfig(@FieldMap Map<String, String> params);

}
