/*
 * Drives the sign-in form through MainActivity on a landscape TV-sized screen, using a stored
 * state in which onboarding and the cold open are already done. Before each test,
 * `backFromTheResumedPlayer` runs on the compose rule, and `openLogin` reaches the form from the
 * Profile tab. The test checks that the validation error shows only while a field is empty and
 * clicking Sign in. It also checks that the password field carries password semantics, and that a
 * finished sign-in reaches both the account state and the profile screen.
 */
package app.fenleto.tv2

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
class LoginScreenTest {
    /**
     * Rule order 0 makes this the outer rule, so its JSON is in place before the activity rule
     * launches MainActivity. Both flags are set, as the app has them after its introduction.
     */
    @get:Rule(order = 0)
    val user = StoredUser("""{"onboarded":true,"coldOpenSeen":true}""")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val error = "Enter a username and a password."
    /**
     * Matching on text plus a click action means the same matcher finds the Sign in entry on the
     * profile screen and the form's submit button.
     */
    private val submit = hasText("Sign in") and hasClickAction()

    @Before
    fun home() = compose.backFromTheResumedPlayer()

    /**
     * After the form is left, it has to be opened again through the same two clicks.
     */
    private fun openLogin() {
        compose.onNodeWithText("Profile").performClick()
        compose.onNode(submit).performClick()
    }

    @Test
    fun emptyFieldsShowTheErrorTypingClearsItAndSigningInStoresTheName() {
        openLogin()
        // the form's secondary button leaves it
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithTag("login_username").assertDoesNotExist()
        openLogin()
        // Submitting with both fields empty shows the error. Typing into a field removes it, so
        // each empty-field case needs its own click on submit.
        compose.onNode(submit).performClick()
        compose.onNodeWithText(error).assertIsDisplayed()
        compose.onNodeWithTag("login_username").performTextInput("ana")
        compose.onNodeWithText(error).assertDoesNotExist()
        // the password is still empty
        compose.onNode(submit).performClick()
        compose.onNodeWithText(error).assertIsDisplayed()
        compose.onNodeWithTag("login_password").performTextInput("secret")
        compose.onNodeWithText(error).assertDoesNotExist()
        // The Password semantics key marks the field as one whose text is entered as a password.
        compose.onNodeWithTag("login_password").assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password))
        compose.onNode(submit).performClick()
        // `awaitAccount` is given a predicate on the account and returns the account that
        // satisfies it. The name is therefore read from the account state, not from the screen.
        assertEquals("ana", compose.awaitAccount { it.userName != null }.userName)
        compose.onNodeWithText("Profile").performClick()
        compose.onNodeWithText("ana").assertIsDisplayed()
    }
}
