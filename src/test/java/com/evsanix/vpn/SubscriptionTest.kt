/*
 * Robolectric tests of the purchase flow in SubscriptionActivity against the server from
 * startServitor, whose payments map and setStatus let a test settle a payment. A paid month
 * returns RESULT_OK, and once MainActivity receives it the premium offer disappears. A cancelled
 * payment or a server error ends on an error screen whose Close returns RESULT_CANCELED. An
 * invalid e-mail creates no payment, whether sent by button or keyboard.
 */
package com.evsanix.vpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evsanix.vpn.dto.Payment
import com.evsanix.vpn.stubs.Servitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Launched for a result so a test can read the code the activity finishes with.
     */
    private fun subscription() = ActivityScenario.launchActivityForResult<SubscriptionActivity>(
        Intent(ApplicationProvider.getApplicationContext(), SubscriptionActivity::class.java)
    )

    private fun orderAndEnter(email: String) {
        compose.waitForText("MONTH")
        // Runs the click action of the node showing MONTH, which creates a monthly order.
        compose.onNodeWithText("MONTH").performSemanticsAction(SemanticsActions.OnClick)
        // The e-mail field appears only once the order has been created; waits up to 10 s for it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput(email)
    }

    // Pays for a month up to the QR code, then has the stand-in give the payment the status.
    private fun pay(servitor: Servitor, status: Payment.Status) {
        orderAndEnter("user@example.com")
        compose.onNodeWithText("GO TO PAYMENT").performClick()
        compose.waitForText("Open Payment Page in a Browser")
        // single() also checks that exactly one payment was created.
        servitor.setStatus(servitor.payments.keys.single(), status)
        // Advances the main looper by one 3 s poll interval, so the next status check runs and
        // sees the new status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun paidSubscriptionMakesDevicePremium() {
        val servitor = startServitor()
        val main = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Get premium")
        compose.onNodeWithText("Get premium").performClick()
        lateinit var request: Intent
        // Robolectric records the intent MainActivity started for a result without running it, so
        // the test launches it itself.
        main.onActivity { request = shadowOf(it).nextStartedActivityForResult.intent }
        val subscription = ActivityScenario.launchActivityForResult<SubscriptionActivity>(request)

        pay(servitor, Payment.Status.PAID)
        compose.waitForText("Paid")
        // The result code is read only after the compose clock has moved 3 s past the Paid screen.
        compose.mainClock.advanceTimeBy(3_000)
        assertEquals(Activity.RESULT_OK, subscription.result.resultCode)

        // Delivers the OK result to MainActivity as the system would after the purchase screen
        // closes.
        main.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, null) }
        // The premium offer disappears once MainActivity has taken in the OK result; the switch
        // remains.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Get premium").fetchSemanticsNodes().isEmpty() }
        compose.onNode(isToggleable()).assertExists()
    }

    @Test
    fun invalidEmailCantBeSent() {
        val servitor = startServitor()
        subscription()
        orderAndEnter("not an e-mail")
        // The button stays disabled while the address is invalid.
        compose.onNodeWithText("GO TO PAYMENT").assertIsNotEnabled()
        // Tries the keyboard's send action too, so both ways of sending are covered.
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForIdle()
        // Neither path reached the server: no payment exists.
        assertTrue(servitor.payments.isEmpty())
    }

    @Test
    fun canceledPaymentEndsInError() {
        val servitor = startServitor()
        val subscription = subscription()
        pay(servitor, Payment.Status.CANCELED)
        compose.waitForText("Payment canceled")
        compose.onNodeWithText("Close").performClick()
        assertEquals(Activity.RESULT_CANCELED, subscription.result.resultCode)
    }

    @Test
    fun serverErrorEndsInError() {
        // With the server down, the order request fails and the error screen with Close appears.
        startServitor().stop()
        val subscription = subscription()
        compose.waitForText("MONTH")
        compose.onNodeWithText("MONTH").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Close")
        compose.onNodeWithText("Close").performClick()
        assertEquals(Activity.RESULT_CANCELED, subscription.result.resultCode)
    }
}
