/*
 * Retrofit 1 calls over a doctor's orders: the open and closed lists, paged comments, and an order
 * update, each authorised by the token header.
 */
package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.model.Order;
import com.selbetor.model.domain.model.OrderCommentHelper;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorOrder {

    /** 未结束的订单（placed、accepted） */
    @GET("/order/doctor/{doctorId}/open")
    OrderList getOpenOrdersByDorctorId(@Header("Authorization") String token, @Path("doctorId") String doctorId);

    /** 已结束的订单 */
    @GET("/order/doctor/{doctorId}/closed")
    OrderList getClosedOrdersByDorctorId(@Header("Authorization") String token, @Path("doctorId") String doctorId);

    /**
     * page and pageSize are primitives, so both are always sent.
     */
    @GET("/order/doctor/{doctorId}/comments")
    List<OrderCommentHelper> getMyOrderCommentHelper(@Header("Authorization") String token, @Path("doctorId") String doctorId,
                                                     @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The converter serialises the order as the JSON request body, where NetWorkService.gson()
     * writes dates as epoch milliseconds; the response is read back as an Order.
     */
    @PUT("/order")
    Order updateOrder(@Header("Authorization") String token, @Body Order order);
}
