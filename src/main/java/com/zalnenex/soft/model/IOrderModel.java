/*
 * Declares the order endpoints as form-posted Retrofit calls. Status changes, grabbing, the paged
 * order list and order detail live under /grab, and evaluation and its tags live under /user.
 */
package com.zalnenex.soft.model;

import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Comment;
import com.zalnenex.soft.bean.OrderDetail;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.bean.PageBeanWrapper;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Each method posts the caller's map as form fields and returns a Call whose reply decodes into
 * BeanWrapper. The payload is OrderEntity items paged in PageBeanWrapper for the list, OrderDetail
 * for one order, and Comment for the tags.
 */
public interface IOrderModel {

    /**
     * Returns a bare BeanWrapper, so only the wrapper's own fields are decoded.
     */
    @FormUrlEncoded @POST("/grab/change_service_status") Call<BeanWrapper> changeOrderStatus(@FieldMap Map<String, Object>
            params);

    /**
     * 抢单
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/grab/order")
    Call<BeanWrapper> grabOrder(@FieldMap Map<String, Object> params);

    /**
     * 获取订单列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/grab/orderlist")
    Call<BeanWrapper<PageBeanWrapper<List<OrderEntity>>>> getOrderList(@FieldMap Map<String,
            Object> params);

    /**
     * 获取订单详情
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/grab/order_detail")
    Call<BeanWrapper<OrderDetail>> getOrderDetail(@FieldMap Map<String, Object> params);

    /**
     * 评价
     *
     * @param params
     * @return
     */
    @FormUrlEncoded @POST("/user/evaluate")
    Call<BeanWrapper> comment(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("/user/evaluate_tags")
    Call<BeanWrapper<Comment>> commentTags(@FieldMap Map<String, Object> params);



}
