/*
 * Draws the subscription purchase flow one screen at a time, based on the current
 * SubscriptionUiState: choosing a period, waiting for the order, entering an email, waiting for
 * the QR code, paying, and then success or error. SubscriptionView picks a screen for the state
 * and passes user actions up through callbacks. It keeps no flow state of its own, so the caller
 * must move to the next state after onCreateOrder or onCreatePayment fires. The only local state
 * is the email being typed. A success screen closes itself with onClose(true) after three seconds,
 * while an error screen closes with onClose(false) only when its button is pressed.
 */
package com.evsanix.vpn.ui

import android.content.Intent
import android.net.Uri
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import com.evsanix.vpn.R
import com.evsanix.vpn.dto.Order
import com.evsanix.vpn.dto.Payment
import com.evsanix.vpn.dto.PreviewOrderProvider
import com.evsanix.vpn.dto.Subscription
import com.evsanix.vpn.model.SubscriptionUiState
import com.evsanix.vpn.ui.components.EmailTextField
import com.evsanix.vpn.ui.components.OrderInfo
import com.evsanix.vpn.ui.components.SubscriptionMenu
import com.evsanix.vpn.ui.theme.DarkGreen
import com.evsanix.vpn.ui.theme.typography
import timber.log.Timber

@Composable
fun SubscriptionView(
    state: SubscriptionUiState,
    onCreateOrder: (subscriptionPeriod: Subscription.Period) -> Unit = {},
    onCreatePayment: (order: Order, email: String) -> Unit = { _, _ -> },
    onClose: (isSuccess: Boolean) -> Unit = {},
) {
    // Any state that none of these branches matches falls to the empty else branch and draws
    // nothing.
    when (state) {
        is SubscriptionUiState.SelectSubscription -> {
            SubscriptionMenu(onCreateOrder)
        }

        is SubscriptionUiState.WaitForOrder -> {
            WaitForOrder(state.order)
        }

        is SubscriptionUiState.EnterEmail -> {
            EnterEmail(state.order, state.email, onCreatePayment)
        }

        is SubscriptionUiState.WaitForQrCode -> {
            // WaitForQrCode reuses the WaitForOrder screen, so both waiting phases look the same:
            // the order summary above a spinner.
            WaitForOrder(state.order)
        }

        is SubscriptionUiState.WaitForPayment -> {
            WaitForPayment(state.order, state.payment, state.qrcode)
        }

        is SubscriptionUiState.Success -> {
            // SuccessView calls this lambda itself when its timer runs out, so the caller receives
            // true without any user action.
            SuccessView(state.order) {
                onClose(true)
            }
        }

        is SubscriptionUiState.Error -> {
            // Closing from the error screen reports false, which lets the caller tell a failed
            // flow from a paid one.
            ErrorView(state.message, state.order) {
                onClose(false)
            }
        }

        else -> {}
    }
}

@Composable
fun WaitForOrder(@PreviewParameter(PreviewOrderProvider::class) order: Order) {
    Surface {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            OrderInfo(order)
            CircularProgressIndicator()
        }
    }
}

@Composable
fun EnterEmail(
    @PreviewParameter(PreviewOrderProvider::class) order: Order,
    defaultEmail: String? = null,
    onEmailEntered: (Order, String) -> Unit = { _, _ -> }
) {
    Surface {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // rememberSaveable keeps the typed text across recomposition and configuration
            // changes. defaultEmail only seeds the first value, with null becoming an empty field,
            // and later changes to defaultEmail do not replace what is already stored.
            var email by rememberSaveable { mutableStateOf(defaultEmail ?: "") }
            // send is handed to EmailTextField as well as to the button, so it can be called apart
            // from the button's enabled state. For that reason it checks the address itself and
            // does nothing when the address is invalid.
            val send = {
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    onEmailEntered(order, email)
                }
            }

            OrderInfo(order)

            Text(
                stringResource(R.string.enter_email_prompt),
                style = typography.labelLarge,
            )
            EmailTextField(email, onValueChange = { email = it }, send)

            // This check runs again on every recomposition after each keystroke, so the button
            // turns on only while the current text matches the same pattern that send uses.
            val isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
            Button(send, Modifier.padding(16.dp), enabled = isValid) {
                Text(
                    stringResource(R.string.start_payment).uppercase(),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
fun SuccessView(
    @PreviewParameter(PreviewOrderProvider::class) order: Order,
    onClose: () -> Unit = {},
) {
    // The effect is keyed on order, so the three-second timer starts when this screen first
    // appears and starts over if a different order comes in. If the screen leaves the composition
    // before the delay ends, the coroutine is cancelled and onClose is not called.
    LaunchedEffect(order) {
        Timber.d("SuccessView Launched")
        kotlinx.coroutines.delay(3_000)
        onClose()
    }

    Surface {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            OrderInfo(order)

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = "Success",
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(DarkGreen)
                )
                Text(stringResource(R.string.paid), style = typography.titleMedium)
            }
        }
    }
}

@Composable
fun ErrorView(
    error: String,
    order: Order? = null,
    onClose: () -> Unit = {},
) {
    Surface {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // An error can happen before any order exists, and in that case only the message and
            // the Close button are shown.
            if (order != null)
                OrderInfo(order)

            Text(
                error,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                style = typography.headlineSmall,
            )
            Spacer(Modifier.height(24.dp))

            Button(onClose) { Text("Close") }
        }
    }
}

@Composable
fun WaitForPayment(
    order: Order?,
    payment: Payment,
    qrcode: ImageBitmap
) {
    val context = LocalContext.current

    // Opens payment.confirmationUrl through an ACTION_VIEW intent started from the composition's
    // context, so an external app such as a browser handles the URL while this screen stays on the
    // QR code.
    val openBrowser = {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(payment.confirmationUrl)
            )
        )
    }

    Surface {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (order != null) {
                OrderInfo(order)
            }

            // The caller builds the QR code bitmap in advance; this screen only displays it, with
            // padding on every side.
            Image(
                bitmap = qrcode,
                contentDescription = "Qr Code",
                modifier = Modifier.padding(40.dp),
            )

            OutlinedButton(onClick = openBrowser) {
                Text("Open Payment Page in a Browser")
            }
        }
    }
}
