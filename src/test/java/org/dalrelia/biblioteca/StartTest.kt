/*
 * Robolectric tests that open the main activity at a route, then wait for known text to reach the
 * Compose tree. Methods run in name order, so the fresh-start test comes before the catalogue
 * test.
 */
package org.dalrelia.biblioteca

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters

@RunWith(AndroidJUnit4::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StartTest {
    /**
     * The empty rule launches no activity; Screens.main starts it, and the rule only reaches its
     * Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Runs first in this class's own JVM, so the settings store is opened fresh while the start writes the demo content. */
    @Test
    fun aFreshStartOnDevotionalsShowsToday() {
        Screens.main("devotionals")
        // Waits up to ten seconds because the text appears only after the start work finishes, and
        // fails if it never does.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Luz para el camino").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun homeShowsTheBundledCatalogue() {
        Screens.main()
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        // Scrolling the first scrollable container brings the row into composition, so the display
        // check can find it.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Revista juvenil: primeros pasos"))
        compose.onNodeWithText("Revista juvenil: primeros pasos").assertIsDisplayed()
    }
}
