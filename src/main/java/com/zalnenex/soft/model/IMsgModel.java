/*
 * Declares the message endpoints as form-posted Retrofit calls. Both decode into Msg: the count
 * call directly, and the list call inside PageBeanWrapper.
 */
package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.bean.PageBeanWrapper;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * getMsgCount accepts only String values in its map, while getMsgList accepts any Object values.
 */
public interface IMsgModel {

    /**
     * 获取信息数量
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/msg/more") Call<BeanWrapper<Msg>> getMsgCount(@FieldMap Map<String,
            String> params);

    /**
     * 获取系统信息
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/msg/msg_list")
    Call<BeanWrapper<PageBeanWrapper<List<Msg>>>> getMsgList(@FieldMap Map<String, Object>
            params);

}
