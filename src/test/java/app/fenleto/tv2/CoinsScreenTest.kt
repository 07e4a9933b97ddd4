/*
 * Starts the real activity for a returning user with 25 coins. It walks from the resumed player
 * through Profile to the Coins screen, then checks that a buy button without a completed payment
 * leaves both the shown balance and the view model's stored balance at 25.
 */
package app.fenleto.tv2

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.fenleto.tv.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class CoinsScreenTest {
    /**
     * Order 0 writes the stored user before order 1 launches the activity, so the app starts
     * already onboarded with 25 coins.
     */
    @get:Rule(order = 0)
    val user = StoredUser("""{"onboarded":true,"coldOpenSeen":true,"coins":25}""")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theBalanceShowsAndAnUnpaidPurchaseKeepsIt() {
        compose.backFromTheResumedPlayer()
        compose.onNodeWithText("Profile").performClick()
        compose.onNodeWithText("Coins").performClick()
        compose.onNodeWithText("25 coins").assertIsDisplayed()
        // the billing stand-in answers unpaid: the screen stays and so does the balance
        compose.onNodeWithText("Buy 100 coins").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("25 coins").assertIsDisplayed()
        compose.onNodeWithText("Buy 300 coins").assertIsDisplayed()
        // A condition that is always true returns the account as soon as the UI is idle.
        assertEquals(25, compose.awaitAccount { true }.coins)
    }
}
