package app.fenleto.tv2

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** createComposeRule hosts its content in ComponentActivity, which the app's manifest does not declare. */
class ComponentActivityRegistered : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}

/** Writes the stored user state before the activity starts: the store is one per process and outlives a test. */
class StoredUser(private val json: String) : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        runBlocking { context.fenletoStore.edit { it[stringPreferencesKey("user_state")] = json } }
    }
}

/** Waits until the activity's view model holds a stored user state that meets the condition. */
fun AndroidComposeTestRule<*, out ComponentActivity>.awaitAccount(condition: (UserState) -> Boolean): UserState {
    val viewModel = ViewModelProvider(activity)[AppViewModel::class.java]
    repeat(300) {
        waitForIdle()
        if (condition(viewModel.uiState.value.account)) return viewModel.uiState.value.account
        Thread.sleep(10)
    }
    throw AssertionError("never reached, last state ${viewModel.uiState.value.account}")
}

/** A returning user's start resumes the player (MediaItemLoader.checkSelection); back leads home. */
fun ComposeTestRule.backFromTheResumedPlayer(pressBack: () -> Unit) {
    waitUntil(5_000) { onAllNodesWithText("Subtitle language").fetchSemanticsNodes().isNotEmpty() }
    pressBack()
    waitUntil(5_000) { onAllNodesWithTag("home_list").fetchSemanticsNodes().isNotEmpty() }
}

fun AndroidComposeTestRule<*, out ComponentActivity>.backFromTheResumedPlayer() =
    backFromTheResumedPlayer { runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() } }
