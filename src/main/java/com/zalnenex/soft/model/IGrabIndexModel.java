/*
 * Declares the grab home-page and start-work endpoints as form-posted Retrofit calls.
 */
package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.GrabIndex;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * getGrabIndexData sends the map's fields plus separate lat and lnt fields written as decimal
 * text. startWork posts only its map and returns a bare BeanWrapper.
 */
public interface IGrabIndexModel {

    /**
     * 获取首页数据
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/grab/index")
    Call<BeanWrapper<GrabIndex>> getGrabIndexData(@FieldMap Map<String, String> params, @Field("lat") double
            lat, @Field("lnt") double lnt);

    @FormUrlEncoded @POST("/grab/start_work")
    Call<BeanWrapper> startWork(@FieldMap Map<String, Object> params);

}
