/*
 * Shows the detail screen for one series from the bundled catalog, backed by a real AppViewModel
 * and a snapshot list that serves as the navigation stack. The tests check the shown text, that
 * tapping an episode pushes its player route and Back pops it, that the favorites toggle reaches
 * the store, and that Share starts a chooser. setContent runs before each test, and every test
 * starts only after the view model has loaded both the catalog and the history.
 */
package app.fenleto.tv2

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.compose.runtime.snapshots.SnapshotStateList

@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    @get:Rule(order = 0)
    val host = ComponentActivityRegistered()

    /**
     * This rule rewrites the stored user before each test, so a favorite stored by an earlier test
     * in this process does not carry over.
     */
    @get:Rule(order = 1)
    val user = StoredUser("""{"onboarded":true}""")

    @get:Rule(order = 2)
    val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val route = DetailRoute("night-shift")
    /**
     * The stack starts with home under this detail route, and the screen's callbacks push onto and
     * pop this list.
     */
    private val stack: SnapshotStateList<Any?> = mutableStateListOf(HomeRoute, route)
    private lateinit var viewModel: AppViewModel

    /** The detail of a series from the bundled catalog, joined to the real view model as the nav host joins it. */
    @Before
    fun show() {
        viewModel = AppViewModel(app)
        compose.setContent {
            // collectAsState recomposes the screen each time the view model publishes a new state.
            val ui by viewModel.uiState.collectAsState()
            UiKit.detailScreen(
                ui, route.id, StackAction(stack, 6), OpenCallback(3, stack, route), BoundAction(3, viewModel, route), currentComposer, 384,
            )
        }
        // Until both loads finish, the screen has no series to show.
        awaitState { it.catalogLoaded && it.historyLoaded }
    }

    /** Runs the main looper until the state holds; DataStore writes on its own IO scope. */
    private fun awaitState(condition: (UiState) -> Boolean) {
        // Polls up to 300 times with a 10 ms sleep between tries, then fails with the last state.
        repeat(300) {
            // Idling the main looper delivers state updates posted to it, and the sleep gives the
            // writer time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(viewModel.uiState.value)) return
            Thread.sleep(10)
        }
        throw AssertionError("never reached, last state ${viewModel.uiState.value}")
    }

    @Test
    fun showsTheSeriesAndATappedEpisodeOpensItsPlayerRoute() {
        compose.onNodeWithText("Night Shift").assertExists()
        compose.onNodeWithText("2.4M views").assertExists()
        compose.onNodeWithText("mystery").assertExists()
        compose.onNodeWithText("A nurse uncovers a secret on the hospital's quietest floor.").assertExists()
        for (episode in 1..4) compose.onNodeWithText("$episode").assertExists()
        // performScrollTo brings the episode into view before it is clicked.
        compose.onNodeWithText("3").performScrollTo().performClick()
        // The push leaves home, then the detail route, then the new player route for episode 3 on
        // top.
        compose.runOnIdle { assertEquals(PlayerRoute("night-shift", 3), stack.last()) }
        // Back is onBack, which pops the top route
        compose.onNodeWithContentDescription("Back").performClick()
        compose.runOnIdle { assertEquals(listOf(HomeRoute, route), stack.toList()) }
    }

    @Test
    fun favoriteToggleStoresTheSeriesAndShowsIt() {
        val toggle = compose.onNodeWithContentDescription("Favorites")
        // The stored user has no favorites, so the toggle starts off.
        toggle.assertIsOff().performClick()
        // The view model's state follows the store, so the favorite shows once it is stored
        awaitState { it.account.favorites == listOf("night-shift") }
        toggle.assertIsOn()
    }

    @Test
    fun shareStartsAChooserWithTheTitleAndTheAppName() {
        compose.onNodeWithContentDescription("Share").performClick()
        // Robolectric records the started chooser, and the shared intent travels inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text joins the series title and the app's name with a dash.
        assertEquals("Night Shift - Fenleto TV", shared.getStringExtra(Intent.EXTRA_TEXT))
    }
}
