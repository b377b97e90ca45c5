/*
 * Declares the question-and-answer endpoints as a Retrofit interface. Each method posts the
 * caller's map as form fields to a path under /qas and returns a Call that decodes the reply into
 * BeanWrapper. The list endpoints nest their items in PageBeanWrapper, and the detail endpoint
 * yields a Question rather than an Ask.
 */
package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.Ask;
import com.zalnenex.soft.bean.AskTypeEntity;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.PageBeanWrapper;
import com.zalnenex.soft.bean.Question;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * applyAnswer and sendAnswer return a bare BeanWrapper, so their replies carry no typed payload.
 * No request is sent until the caller executes or enqueues the returned Call.
 */
public interface IAskModel {
    /**
     * 获得问答分类
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/qas/qas_type") Call<BeanWrapper<List<AskTypeEntity>>> getAskType
            (@FieldMap Map<String, Object> params);

    /**
     * 获得我的问答
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/qas/my_list")
    Call<BeanWrapper<PageBeanWrapper<List<Ask>>>> getMyAskList(@FieldMap Map<String, Object>
            params);

    /**
     * 获取问答列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/qas/qas_list")
    Call<BeanWrapper<PageBeanWrapper<List<Ask>>>> getAskList(@FieldMap Map<String, Object> params);

    /**
     * 获取问答详情
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/qas/qas_detail")
    Call<BeanWrapper<Question>> getAskDetail(@FieldMap Map<String, Object> params);

    /**
     * 发表问答
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/qas/answer_apply")
    Call<BeanWrapper> applyAnswer(@FieldMap Map<String, Object> params);

    /**
     * 回复问题.
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/qas/answer")
    Call<BeanWrapper> sendAnswer(@FieldMap Map<String, Object> params);

}
