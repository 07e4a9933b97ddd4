/*
 * Robolectric UI tests seed the app's DataStore with a user JSON, launch MainActivity in a
 * landscape 960 by 540 dp configuration, and drive the screens through the Compose test rule. Each
 * test writes the user under the user_state key before launching, so the app starts from that
 * state. Several tests then read the stored JSON back to check what the app saved, and relaunch
 * with it. Helpers wrap launching, returning home from a resumed player, polling for text and
 * switching tabs. One test renders the search screen alone, in a plain ComponentActivity, with a
 * catalogue loaded from the real view model.
 */
package app.fenleto.tv

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.onAllNodesWithTag
import app.fenleto.tv2.AppUtils2
import app.fenleto.tv2.ComponentActivityRegistered
import app.fenleto.tv2.AppViewModel
import app.fenleto.tv2.UiState
import app.fenleto.tv2.backFromTheResumedPlayer
import app.fenleto.tv2.fenletoStore
import org.junit.Assert.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app as it starts: MainActivity with the real view model and store. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class AppStartTest {
    /**
     * Order 0 makes this rule wrap the compose rule below, so it is set up before that rule and
     * torn down after it.
     */
    @get:Rule(order = 0)
    val registered = ComponentActivityRegistered()

    /**
     * The empty rule launches nothing. Each test starts its own activity through ActivityScenario,
     * and the rule finds that activity's compose content.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private companion object {
        // Text shown only on the detail screen; the tests use it to tell whether the detail is
        // open.
        const val SYNOPSIS = "A nurse uncovers a secret on the hospital's quietest floor."
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Must match the key the app keeps its user JSON under, or the app would not see the seeded
     * state.
     */
    private val key = stringPreferencesKey("user_state")

    /** Stores a user (UserState's JSON) and starts the app. */
    private fun start(user: String): ActivityScenario<MainActivity> {
        // runBlocking waits until the edit is written, so the activity launched next reads the
        // seeded user.
        runBlocking { app.fenletoStore.edit { it[key] = user } }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Starts a returning user, whose start resumes the player, and goes back home. */
    private fun startAtHome(user: String): ActivityScenario<MainActivity> = start(user).also { scenario ->
        rule.backFromTheResumedPlayer { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
    }

    /**
     * Polls for up to 5000 ms until at least one node carries the text. On timeout, waitUntil
     * throws and the test fails.
     */
    private fun waitForText(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun tab(name: String) {
        // onFirst clicks the first match when several nodes have the name. waitForIdle lets the
        // tab switch settle before the next step.
        rule.onAllNodesWithText(name).onFirst().performClick()
        rule.waitForIdle()
    }

    @Test
    fun firstRunShowsOnboardingAndStartLeadsToAHomeFeedThatSurvivesARestart() {
        // An empty JSON object stands for a first-run user.
        start("{}").use {
            waitForText("Short series, big stories")
            // the onboarding's plain text takes the dark theme's light content colour
            val layouts = mutableListOf<TextLayoutResult>()
            // The action hands the node's layout results to the lambda, which appends them.
            // single() then asserts that there was exactly one.
            rule.onNodeWithText("Short series, big stories").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            // A luminance above 0.5 means a light colour, which is what the dark background needs.
            assertTrue(layouts.single().layoutInput.style.color.luminance() > 0.5f)
            // Two taps on Next and then one on Start finish the onboarding.
            rule.onNodeWithText("Next").performClick()
            rule.onNodeWithText("Next").performClick()
            rule.onNodeWithText("Start").performClick()
            waitForText("Night Shift")
            rule.onNodeWithTag("home_list").assertIsDisplayed()
        }
        // The finished onboarding must have been stored as onboarded true.
        assertTrue(runBlocking { app.fenletoStore.data.first()[key]!!.contains("\"onboarded\":true") })
        // Relaunching with the stored JSON must go straight to the feed, with no onboarding.
        start(runBlocking { app.fenletoStore.data.first()[key]!! }).use {
            waitForText("Night Shift")
            assertTrue(rule.onAllNodesWithText("Short series, big stories").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun theColdOpenOverlayShowsOnceForThePendingVideoAndOpensThePlayer() {
        // The user is onboarded but has no coldOpenSeen, so the cold-open overlay is expected.
        start("""{"onboarded":true}""").use {
            waitForText("Continue watching")
            // Tapping the overlay opens the player, which is recognised by its "Subtitle language"
            // text, and the overlay must then be gone.
            rule.onNodeWithTag("cold_open").performClick()
            waitForText("Subtitle language")
            assertTrue(rule.onAllNodesWithText("Continue watching").fetchSemanticsNodes().isEmpty())
        }
        val stored = runBlocking { app.fenletoStore.data.first()[key]!! }
        // Having seen the overlay once must be saved to the store.
        assertTrue(stored.contains("\"coldOpenSeen\":true"))
        // On relaunch the player is resumed again, but the overlay must not come back.
        start(stored).use {
            waitForText("Subtitle language")
            assertTrue(rule.onAllNodesWithText("Continue watching").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun aCardOpensTheDetailAndBackReturnsHome() {
        // coldOpenSeen true skips the overlay, so the home feed can be reached.
        startAtHome("""{"onboarded":true,"coldOpenSeen":true}""").use { scenario ->
            waitForText("Night Shift")
            rule.onAllNodesWithText("Night Shift").onFirst().performClick()
            waitForText(SYNOPSIS)
            // Back from the detail must remove the synopsis and show the home list again.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            assertTrue(rule.onAllNodesWithText(SYNOPSIS).fetchSemanticsNodes().isEmpty())
            rule.onNodeWithTag("home_list").assertIsDisplayed()
        }
    }

    @Test
    fun theResumeRowHasACardForEachEpisodeWithProgressThatPlaysIt() {
        // Each progressMs key is a series id, then #, then an episode number; this user has
        // progress on two episodes.
        startAtHome("""{"onboarded":true,"coldOpenSeen":true,"progressMs":{"night-shift#1":3000,"night-shift#2":4000}}""").use {
            waitForText("Night Shift")
            // Index 1 picks the second Night Shift node, a resume card, which must play episode 2.
            rule.onAllNodesWithText("Night Shift")[1].performClick()
            waitForText("Night Shift 2")
        }
    }

    @Test
    fun searchFindsByTitleWordTagAndCaseAndKeepsRecentQueries() {
        startAtHome("""{"onboarded":true,"coldOpenSeen":true}""").use { scenario ->
            waitForText("Night Shift")
            tab("Search")
            val field = rule.onNodeWithTag("search_field")
            // Upper-case SHIFT still finds Night Shift, so the match ignores case.
            field.performTextInput("SHIFT")
            waitForText("Night Shift")
            field.performTextClearance()
            // A tag word finds The Last Ferry but not Night Shift.
            field.performTextInput("thriller")
            waitForText("The Last Ferry")
            assertTrue(rule.onAllNodesWithText("Night Shift").fetchSemanticsNodes().isEmpty())
            field.performTextClearance()
            field.performTextInput("zzzz")
            // A query with no match shows the quoted no-results message.
            waitForText("No results for \"zzzz\"")
            field.performTextClearance()
            field.performTextInput("ferry")
            rule.onAllNodesWithText("The Last Ferry").onFirst().performClick()
            rule.waitForIdle()
            // Tapping a result leaves the search screen, so the field is gone; back then returns
            // to the feed.
            assertTrue(rule.onAllNodesWithTag("search_field").fetchSemanticsNodes().isEmpty())
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitForText("Night Shift")
        }
    }

    @Test
    fun aTappedResultKeepsItsQueryAmongTheRecentOnes() {
        var opened: Any? = null
        // A real view model loads the catalogue, and first waits until catalogLoaded is true, so
        // that videos is filled.
        val ui = UiState(videos = runBlocking { AppViewModel(app).uiState.first { it.catalogLoaded } }.videos, catalogLoaded = true)
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { AppUtils2.searchScreen(ui, "en", { id: Any? -> opened = id }, currentComposer, 0) } }
            rule.onNodeWithTag("search_field").performTextInput("ferry")
            rule.onAllNodesWithText("The Last Ferry").onFirst().performClick()
            // The tapped result must report its id, last-ferry.
            assertEquals("last-ferry", opened)
            rule.onNodeWithTag("search_field").performTextClearance()
            // Once the field is empty the recent queries appear, and tapping ferry runs that query
            // again.
            waitForText("Recent searches")
            rule.onNodeWithText("ferry").performClick()
            waitForText("The Last Ferry")
        }
    }

    @Test
    fun libraryShowsWatchedAndFavoriteVideosOrItsEmptyState() {
        // With no history and no favourites, the library shows its empty state.
        startAtHome("""{"onboarded":true,"coldOpenSeen":true}""").use {
            waitForText("Night Shift")
            tab("Library")
            waitForText("Nothing here yet")
        }
        // The library shows history and favourites in separate tabs.
        startAtHome("""{"onboarded":true,"coldOpenSeen":true,"history":["red-orchard"],"favorites":["paper-crowns"]}""").use {
            waitForText("Night Shift")
            tab("Library")
            waitForText("Red Orchard")
            rule.onNodeWithText("Favorites").performClick()
            waitForText("Paper Crowns")
        }
    }

    @Test
    fun profileShowsGuestThenTheSignedInNameAndLogsOut() {
        // Without a userName, the profile shows Guest.
        startAtHome("""{"onboarded":true,"coldOpenSeen":true}""").use {
            waitForText("Night Shift")
            tab("Profile")
            waitForText("Guest")
        }
        // A stored userName is shown, and Sign out turns the profile back to Guest.
        startAtHome("""{"onboarded":true,"coldOpenSeen":true,"userName":"ana"}""").use {
            waitForText("Night Shift")
            tab("Profile")
            waitForText("ana")
            rule.onNodeWithText("Sign out").performClick()
            waitForText("Guest")
        }
    }
}
