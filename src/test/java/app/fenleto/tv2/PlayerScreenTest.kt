/*
 * Covers episode playback in two ways. First, MediaItemLoader loads an episode into a real
 * ExoPlayer, and the test checks the media item, its subtitle configurations and the text track
 * selection. Second, it runs through MainActivity, where the stored history and progress put the
 * player on night-shift episode 3. Player and account changes arrive asynchronously, so
 * `waitUntil` advances the Robolectric main looper before each check. The second test also checks
 * that the episode changes with drags and Next at both ends of the series.
 */
package app.fenleto.tv2

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.test.core.app.ApplicationProvider
import app.fenleto.tv.App
import app.fenleto.tv.MainActivity
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    /** A returning user who has seen the cold open: the app resumes night-shift's highest stored episode in the player. */
    @get:Rule(order = 0)
    val storedUser = StoredUser("""{"onboarded":true,"coldOpenSeen":true,"history":["night-shift"],"progressMs":{"night-shift#3":9000}}""")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Runs the main looper and its clock, which the player's thread reads, until the condition holds. */
    private fun waitUntil(condition: () -> Boolean) {
        // Each round advances the looper clock by 50 ms and sleeps 10 ms so the player's thread
        // can run. After 1000 rounds, 50 s of looper time, the wait fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never reached")
    }

    /**
     * Builds one pair per text track group: the label of the group's first format and whether the
     * group is selected. The labels read back here are the language codes.
     */
    private fun texts(player: Player) = player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
        .map { it.getTrackFormat(0).label to it.isSelected }

    @Test
    fun loadEpisodePlaysTheAssetWithItsSubtitlesAndTheSelectedLanguage() {
        val player = ExoPlayer.Builder(app).build()
        // `busy` starts true; the load sets it to false.
        val busy = mutableStateOf<Any?>(true)
        // The catalog loads asynchronously, so the test waits on `catalogLoaded` before taking the
        // second episode of the first series.
        val episode = AppViewModel(app).uiState.also { state -> waitUntil { state.value.catalogLoaded } }.value.videos[0].episodes[1]
        runBlocking {
            // The device locale is English and the stored choice is "es". The selection below
            // shows that Spanish is taken.
            MediaItemLoader().loadEpisode(episode, app, player, DefaultMediaSourceFactory(app), busy, Locale.ENGLISH, mutableStateOf("es"))
        }
        waitUntil { player.playbackState == Player.STATE_READY || player.playerError != null }
        assertEquals(Player.STATE_READY, player.playbackState)
        // long enough for a position to be recorded (2 s and over)
        assertEquals(5000L, player.duration)
        assertEquals(false, busy.value)
        val item = player.currentMediaItem!!.localConfiguration!!
        assertEquals("asset:///media/night-shift-2", item.uri.toString())
        // Only the Spanish configuration has selection flag 1, which is
        // `C.SELECTION_FLAG_DEFAULT`. English has 0.
        assertEquals(
            listOf("asset:///media/night-shift-2.en.vtt English en 0", "asset:///media/night-shift-2.es.vtt Spanish es 1"),
            item.subtitleConfigurations.map { "${it.uri} ${it.language} ${it.label} ${it.selectionFlags}" },
        )
        assertEquals(listOf("en" to false, "es" to true), texts(player))
        // The track selection changes asynchronously, so each language switch is waited for. "off"
        // leaves no text track selected.
        LanguageUtils.selectLanguage(player, "en")
        waitUntil { texts(player) == listOf("en" to true, "es" to false) }
        LanguageUtils.selectLanguage(player, "off")
        waitUntil { texts(player) == listOf("en" to false, "es" to false) }
        // with no language set the episode still loads
        runBlocking { MediaItemLoader().loadEpisode(episode, app, player, DefaultMediaSourceFactory(app), busy, Locale.ENGLISH, mutableStateOf(null)) }
        assertEquals(true, player.playWhenReady)
        player.release()
    }

    @Test
    fun theResumedPlayerStoresTheSubtitleChoiceAndMovesBetweenEpisodesUpToTheEnds() {
        // The ViewModel comes from the activity's provider, so it is the same instance the screen
        // updates.
        val viewModel = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        // The stored progress for night-shift#3 makes the player open on episode 3.
        compose.onNodeWithText("Night Shift 3").assertExists()

        // Each choice in the player's picker is saved to the account. Off and then Spanish are
        // both waited for.
        compose.onNodeWithText("Subtitle language").performClick()
        compose.onNodeWithText("Off").performClick()
        waitUntil { viewModel.uiState.value.account.subtitleLang == "off" }
        compose.onNodeWithText("Subtitle language").performClick()
        compose.onNodeWithText("Spanish").performClick()
        waitUntil { viewModel.uiState.value.account.subtitleLang == "es" }

        // a drag down goes back an episode, but not before the first; a drag up goes on
        for (expected in listOf(2, 1, 1)) {
            compose.onNodeWithTag("player_screen").performTouchInput { swipeDown() }
            compose.onNodeWithText("Night Shift $expected").assertExists()
        }
        compose.onNodeWithTag("player_screen").performTouchInput { swipeUp() }
        compose.onNodeWithText("Night Shift 2").assertExists()
        // Next goes from 2 to 3 to 4. At 4, a drag up does not move on, and Next closes the
        // player.
        for (expected in listOf(3, 4)) {
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Night Shift $expected").assertExists()
        }
        compose.onNodeWithTag("player_screen").performTouchInput { swipeUp() }
        compose.onNodeWithText("Night Shift 4").assertExists()
        // next after the last episode leaves the player
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithTag("player_screen").assertDoesNotExist()
    }
}
