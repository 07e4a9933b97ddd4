/*
 * Each test starts on the Settings screen of MainActivity on a landscape TV-sized screen, reached
 * from the Profile tab, with a stored state holding a user name and 5 coins. The tests check that
 * the subtitle size chip and the subtitle language are saved to the account and shown. They also
 * check that clearing data asks in a dialog and resets the whole stored state, and that About can
 * reset onboarded so the introduction comes back.
 */
package app.fenleto.tv2

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.fenleto.tv.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class SettingsScreensTest {
    /**
     * Order 0 puts this state in place before the activity rule starts MainActivity. The name and
     * coins give Clear data something to reset.
     */
    @get:Rule(order = 0)
    val user = StoredUser("""{"onboarded":true,"coldOpenSeen":true,"userName":"ana","coins":5}""")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun openSettings() {
        // The test first calls `backFromTheResumedPlayer`, then opens Profile and Settings.
        compose.backFromTheResumedPlayer()
        compose.onNodeWithText("Profile").performClick()
        compose.onNodeWithText("Settings").performClick()
    }

    @Test
    fun sizeChipAndSubtitleLanguageAreStoredAndShown() {
        compose.onNodeWithText("Automatic").assertIsDisplayed()
        compose.onNodeWithText("Large").performClick()
        // Large stores subtitleSize 3. `awaitAccount` returns the account once the predicate
        // holds, so the value comes from the saved state.
        assertEquals(3, compose.awaitAccount { it.subtitleSize == 3 }.subtitleSize)
        // the picker offers off and the catalog's subtitle languages
        compose.onNodeWithText("Subtitle language").performClick()
        // The picker lists languages in capitals, and after a choice the row shows it, ES or Off.
        compose.onNodeWithText("EN").assertIsDisplayed()
        compose.onNodeWithText("ES").performClick()
        assertEquals("es", compose.awaitAccount { it.subtitleLang != null }.subtitleLang)
        compose.onNodeWithText("ES").assertIsDisplayed()
        compose.onNodeWithText("Subtitle language").performClick()
        compose.onNodeWithText("Off").performClick()
        assertEquals("off", compose.awaitAccount { it.subtitleLang == "off" }.subtitleLang)
        compose.onNodeWithText("Off").assertIsDisplayed()
    }

    @Test
    fun clearDataAsksFirstThenResetsTheStoredState() {
        compose.onNodeWithText("Clear data").performClick()
        // Cancel closes the dialog without a reset.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNode(isDialog()).assertDoesNotExist()
        compose.onNodeWithText("Clear data").performClick()
        // The confirming Clear data is matched inside the dialog, so it is not confused with the
        // settings row of the same text.
        compose.onNode(hasText("Clear data") and hasAnyAncestor(isDialog())).performClick()
        // The whole state equals a fresh UserState, so coins return to the default 60 as well as
        // the name being cleared.
        assertEquals(UserState(), compose.awaitAccount { it.userName == null })
    }

    @Test
    fun aboutShowsTheAppAndReplaysTheIntroduction() {
        compose.onNodeWithText("About").performClick()
        compose.onNodeWithText("Fenleto TV").assertIsDisplayed()
        compose.onNodeWithText("Version 1.0").assertIsDisplayed()
        compose.onNodeWithText("Show the introduction again").performClick()
        // Replaying the introduction clears onboarded. Two Back presses then leave About and
        // Settings, and the first onboarding page is shown.
        assertEquals(false, compose.awaitAccount { !it.onboarded }.onboarded)
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Short series, big stories").assertIsDisplayed()
    }
}
