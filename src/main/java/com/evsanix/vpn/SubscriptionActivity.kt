/*
 * Shows the subscription screen with Compose and reports its outcome to whoever launched it. The
 * activity gets a SubscriptionModel through viewModel(), collects its state flow and passes that
 * state to SubscriptionView. It also passes the model's order and payment methods as callbacks,
 * along with close. Ending the flow through close sets RESULT_OK or RESULT_CANCELED before
 * finishing the activity.
 */
package com.evsanix.vpn

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evsanix.vpn.model.SubscriptionModel
import com.evsanix.vpn.ui.SubscriptionView
import com.evsanix.vpn.ui.theme.VpnForDummiesTheme
import timber.log.Timber

class SubscriptionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            VpnForDummiesTheme {
                // viewModel() keeps this model tied to the activity, so it survives recomposition
                // and configuration changes.
                val model = viewModel<SubscriptionModel>()
                // Each new value emitted by the state flow triggers a recomposition of
                // SubscriptionView.
                val state by model.state.collectAsState()

                SubscriptionView(
                    state = state,
                    onCreateOrder = model::createOrder,
                    onCreatePayment = model::createPayment,
                    onClose = this@SubscriptionActivity::close,
                )
            }
        }
    }

    /**
     * setResult runs before finish so the caller receives the code; true gives RESULT_OK, false
     * gives RESULT_CANCELED.
     */
    fun close(succeed: Boolean) {
        Timber.d("SubscriptionActivity result = $succeed")
        setResult(if (succeed) RESULT_OK else RESULT_CANCELED)
        finish()
    }
}
