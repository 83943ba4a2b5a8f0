/*
 * Body of the order-creation POST, serialized to JSON by Gson.
 */
package com.evsanix.vpn.api

data class CreateOrderRequest(
    val deviceId: String,
    val deviceModel: String,
    val item: String,
    val period: String,
)
