/*
 * Drives the purchase flow as a StateFlow of SubscriptionUiState. Picking a period creates an
 * order. Entering an e-mail creates a payment, whose page URL is shown as a QR code, and the
 * payment is then polled until it leaves PENDING. Each step runs in viewModelScope through call,
 * which turns any exception into Error and keeps the order for display. createPayment needs the
 * order that createOrder returned, because only that one has an id.
 */
package com.evsanix.vpn.model

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evsanix.vpn.api.CreateOrderRequest
import com.evsanix.vpn.api.CreatePaymentRequest
import com.evsanix.vpn.api.ServitorApiFactory
import com.evsanix.vpn.dto.Order
import com.evsanix.vpn.dto.Payment
import com.evsanix.vpn.dto.Subscription
import com.evsanix.vpn.util.myDeviceId
import com.evsanix.vpn.util.servitorUrl
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SubscriptionModel(application: Application) : AndroidViewModel(application) {
    private val _state = MutableStateFlow<SubscriptionUiState>(SubscriptionUiState.SelectSubscription)
    val state: StateFlow<SubscriptionUiState> = _state

    /**
     * Built on first use and then reused by every request.
     */
    private val api by lazy { ServitorApiFactory().connect(getApplication<Application>().servitorUrl) }

    fun createOrder(period: Subscription.Period) {
        val draft = Order(Subscription.ITEM, period)
        call(draft) {
            // The draft has no id or price yet, so the waiting screen shows only the item and the
            // period.
            _state.value = SubscriptionUiState.WaitForOrder(draft)
            val deviceId = getApplication<Application>().myDeviceId
            // The period goes over as its enum name, for example "MONTH".
            val order = api.createOrder(CreateOrderRequest(deviceId, Build.MODEL, draft.item, period.name))
            _state.value = SubscriptionUiState.EnterEmail(order)
        }
    }

    fun createPayment(order: Order, email: String) = call(order) {
        _state.value = SubscriptionUiState.WaitForQrCode(order)
        // A draft order without an id throws here, and call reports that as Error.
        var payment = api.createPayment(order.id!!, CreatePaymentRequest(email))
        _state.value = SubscriptionUiState.WaitForPayment(order, payment, qrCode(payment.confirmationUrl))
        // Polls every POLL_MILLIS. A payment that stays PENDING keeps polling until viewModelScope
        // is cancelled, because delay is cancellable.
        while (payment.status == Payment.Status.PENDING) {
            delay(POLL_MILLIS)
            payment = api.checkPayment(payment.id)
        }
        // Any other status becomes an error text such as "Payment canceled" for CANCELED.
        _state.value = if (payment.status == Payment.Status.PAID) SubscriptionUiState.Success(order)
        else SubscriptionUiState.Error("Payment ${payment.status.name.lowercase()}", order)
    }

    // A failed call (HttpException, no server) ends in Error with its message.
    private fun call(order: Order, block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                _state.value = SubscriptionUiState.Error(e.message ?: e.toString(), order)
            }
        }
    }

    private fun qrCode(text: String) = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512).let { matrix ->
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888).asImageBitmap()
    }

    companion object {
        /**
         * Wait between payment status checks, 3 s.
         */
        const val POLL_MILLIS = 3_000L
    }
}
