package app.fenleto.tv2

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {
    /** The compose rule hosts the screen in a bare ComponentActivity, which the app's manifest does not declare. */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private var done = 0

    @Test
    fun nextMovesThePagerAndStartOnTheLastPageFinishes() {
        compose.setContent { showOnboarding({ done++ }, emptyList()) }
        compose.onNodeWithText("Short series, big stories").assertIsDisplayed()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Pick up where you left off").assertIsDisplayed()
        assertEquals(0, done)
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Keep your favorites close").assertIsDisplayed()
        compose.onNodeWithText("Start").performClick()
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
