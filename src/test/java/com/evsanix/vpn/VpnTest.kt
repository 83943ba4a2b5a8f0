package com.evsanix.vpn

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import v2ray.V2RayCore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VpnTest {
    /**
     * The rule is empty because ActivityScenario launches the activity; the rule only gives access
     * to the Compose tree it shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * shadowOf(app) records the services the app starts, and runStartedService takes them from
     * there.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // The system's part: runs the service that the app started.
    private fun runStartedService(): ServiceController<V2RayVpnService> =
        Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

    /**
     * breakForAdsInterval becomes the countdown the screen shows: 600 shows "10:00", and 5 shows
     * "0:05".
     */
    private fun switchOn(breakForAdsInterval: Long): ActivityScenario<MainActivity> {
        startServitor(breakForAdsInterval)
        val main = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Get premium")
        // onNode fails if more than one node matches, so the screen must hold exactly one
        // toggleable node.
        compose.onNode(isToggleable()).performClick()
        return main
    }

    @Test
    fun switchStartsAndStopsVpn() {
        // With a null prepare result, VpnService.prepare reports consent as already given, so no
        // consent activity is started.
        ShadowVpnService.setPrepareResult(null)
        switchOn(600)
        compose.onNodeWithText("Starting…").assertExists()
        // Starting a service under Robolectric does not run it, which is why "Starting…" could be
        // checked before this call.
        val service = runStartedService()
        compose.onNodeWithText("Started").assertExists()
        compose.onNodeWithText("10:00").assertExists()
        compose.onNode(isToggleable()).assertIsOn()
        assertEquals("vless://node@localhost:443#Amsterdam", V2RayCore.configUrl)
        assertTrue(V2RayCore.isRunning)

        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Stopping…").assertExists()
        // Switching off sends a second start intent to the same service, not a stop request, so
        // the same controller runs it with startId 2.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        compose.onNodeWithText("Stopped").assertExists()
        compose.onNode(isToggleable()).assertIsOff()
        assertFalse(V2RayCore.isRunning)
    }

    @Test
    fun breakForAdsStopsFreeVpn() {
        ShadowVpnService.setPrepareResult(null)
        switchOn(5)
        runStartedService()
        compose.onNodeWithText("0:05").assertExists()
        // Moves the main looper's clock on by 5 seconds, which runs the 0:05 countdown out without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        compose.waitForText("Stopped")
        compose.onNode(isToggleable()).assertIsOff()
        assertFalse(V2RayCore.isRunning)
    }

    @Test
    fun refusedConsentKeepsSwitchOff() {
        // No prepare result is set here, so prepare returns a consent intent and the app starts it
        // for a result.
        val main = switchOn(600)
        main.onActivity {
            val consent = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        }
        compose.onNode(isToggleable()).assertIsOff()
        // A refused consent must leave no service started.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun noConsentActivityShowsDeviceNotSupported() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the consent screen can't open.
        shadowOf(app).checkActivities(true)
        switchOn(600)
        compose.waitForText("This device does not support VPN")
        compose.onNode(isToggleable()).assertIsOff()
    }
}
