/*
 * Robolectric tests of MainActivity against the server started by startServitor. With a config,
 * the free screen offers premium and the overflow menu shows the server, the version and working
 * links. With the server stopped, the config error appears and the switch stays off. The helpers
 * reach the activity through onActivity, which runs its block on the main thread before returning.
 */
package com.evsanix.vpn

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Depth-first search that returns the first WebView in the view tree, or null when none is
     * attached.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

    private fun ActivityScenario<MainActivity>.webView(): WebView? {
        var view: WebView? = null
        // onActivity runs synchronously, so the value assigned inside is ready on return.
        onActivity { view = it.window.decorView.webView() }
        return view
    }

    private fun ActivityScenario<MainActivity>.nextViewed(): String? {
        var uri: String? = null
        // nextStartedActivity takes the intent off the queue, so each call sees the next started
        // activity's URI.
        onActivity { uri = shadowOf(it).nextStartedActivity.dataString }
        return uri
    }

    @Test
    fun configShowsFreeViewAndMenu() {
        startServitor()
        val main = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Get premium")

        compose.onNodeWithContentDescription("More").performClick()
        // The server name comes from the fragment of the config URL the server returns.
        compose.onNodeWithText("Server: Amsterdam").assertExists()
        compose.onNodeWithText("Version 1.0 (1)").assertExists()
        compose.onNodeWithText("Updated: ", substring = true).assertExists()
        compose.onNodeWithText("Rate the app").performClick()
        assertEquals(AppConfig.RATE_US.toString(), main.nextViewed())
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Support").performClick()
        assertEquals(AppConfig.SUPPORT.toString(), main.nextViewed())

        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Privacy policy").performClick()
        compose.waitForIdle()
        // Opening the policy shows a WebView in the activity; its shadow records the URL it
        // loaded.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(main.webView()).lastLoadedUrl)
        main.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Get premium")
        // Back closes the page, and the WebView is gone from the view tree.
        assertNull(main.webView())
    }

    @Test
    fun serverDownShowsConfigError() {
        // Stopped before launch, so the model's config request fails.
        startServitor().stop()
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Could not get the configuration")
        compose.onNode(isToggleable()).assertIsOff()
    }
}
