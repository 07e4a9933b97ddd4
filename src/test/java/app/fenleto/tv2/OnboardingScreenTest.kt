/*
 * Renders the onboarding screen on its own, without MainActivity, and counts calls to its finish
 * callback in `done`. One test steps the pager with Next and finishes with Start on the last page.
 * The other composes through ActionFunction, invoked by hand with the current composer, and
 * finishes with Skip on the first page.
 */
package app.fenleto.tv2

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {
    /**
     * Order 0 makes this rule wrap the compose rule.
     */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityRegistered()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private var done = 0

    @Test
    fun nextMovesThePagerAndStartOnTheLastPageFinishes() {
        // Here the second argument is an empty list. In the Skip test it holds one cover path.
        compose.setContent { showOnboarding({ done++ }, emptyList()) }
        compose.onNodeWithText("Short series, big stories").assertIsDisplayed()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Pick up where you left off").assertIsDisplayed()
        // Next on an earlier page only moves the pager; the callback has not run.
        assertEquals(0, done)
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Keep your favorites close").assertIsDisplayed()
        compose.onNodeWithText("Start").performClick()
        // `runOnIdle` lets the click finish being processed before `done` is read.
        compose.runOnIdle { assertEquals(1, done) }
    }

    @Test
    fun skipFinishesFromTheFirstPageThroughTheRestarter() {
        // ActionFunction kind 2 is the screen's restarter, called from composer-level code
        compose.setContent { ActionFunction({ done++ }, listOf("file:///android_asset/covers/night-shift.png"), 0).invoke(currentComposer, 0) }
        compose.onNodeWithText("Skip").performClick()
        compose.runOnIdle { assertEquals(1, done) }
    }
}
