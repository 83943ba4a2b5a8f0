/*
 * Declares the suspending Retrofit calls to the backend, relative to the base URL. They fetch a
 * device's config by query parameter, create an order, attach a payment to an order, and re-read a
 * payment by id. Responses are converted into DTO types.
 */
package com.evsanix.vpn.api

import com.evsanix.vpn.dto.Config
import com.evsanix.vpn.dto.Order
import com.evsanix.vpn.dto.Payment
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ServitorApi {
    @GET("config")
    suspend fun getConfig(@Query("deviceId") deviceId: String): Config

    @POST("order")
    suspend fun createOrder(@Body data: CreateOrderRequest): Order

    /**
     * The orderId argument fills the {orderId} path segment.
     */
    @POST("order/{orderId}/payment")
    suspend fun createPayment(
        @Path("orderId") orderId: String,
        @Body data: CreatePaymentRequest,
    ): Payment

    @GET("payment/{paymentId}")
    suspend fun checkPayment(
        @Path("paymentId") paymentId: String,
    ): Payment
}
