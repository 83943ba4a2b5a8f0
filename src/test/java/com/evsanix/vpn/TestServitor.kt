package com.evsanix.vpn

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.evsanix.vpn.stubs.Servitor

/**
 * Starts the Servitor stand-in on loopback and points the app's Servitor setting at it. Each test has a
 * new Application, as a new process would; lifecycle's factory singleton would keep the first one.
 */
fun startServitor(breakForAdsInterval: Long = 600) =
    Servitor("vless://node@localhost:443#Amsterdam", breakForAdsInterval).also {
        // Clearing the static _instance field makes the next AndroidViewModelFactory get built
        // from this test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // commit() returns only after the write, so the URL is already stored when the test
        // launches MainActivity and the app reads its settings.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("servitor_url", it.url).commit()
    }

/**
 * Checks the merged tree for up to 10,000 ms until at least one node shows the text; waitUntil
 * throws a timeout exception if none does.
 */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
