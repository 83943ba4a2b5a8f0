/*
 * Prints every text in the unmerged semantics tree once the menu is open, one per line.
 */
package com.evsanix.vpn

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): does the host's part. It starts the Servitor stand-in, points the app's setting at
 * it, launches MainActivity under Robolectric as the launcher would, lets the config load, opens the menu
 * and prints the texts that the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Must run before launch, because the model asks for the config as soon as it is created.
        startServitor()
        ActivityScenario.launch(MainActivity::class.java)
        // The premium offer appears only after the config has loaded.
        compose.waitForText("Get premium")
        compose.onNodeWithContentDescription("More").performClick()
        // The unmerged tree lists texts that merging would fold into their parent nodes. A node's
        // Text is a list, so flatMap prints each entry.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
    }
}
