/*
 * The purchase screens in order, from choosing a period through waiting for the order, the e-mail,
 * the QR code and the payment to Success. Error carries the order whenever one existed.
 */
package com.evsanix.vpn.model

import androidx.compose.ui.graphics.ImageBitmap
import com.evsanix.vpn.dto.Order
import com.evsanix.vpn.dto.Payment

sealed interface SubscriptionUiState {
    object SelectSubscription : SubscriptionUiState
    data class WaitForOrder(val order: Order) : SubscriptionUiState
    data class EnterEmail(val order: Order, val email: String? = null) : SubscriptionUiState
    data class WaitForQrCode(val order: Order) : SubscriptionUiState
    data class WaitForPayment(val order: Order, val payment: Payment, val qrcode: ImageBitmap) : SubscriptionUiState
    data class Success(val order: Order) : SubscriptionUiState
    data class Error(val message: String, val order: Order? = null) : SubscriptionUiState
}
