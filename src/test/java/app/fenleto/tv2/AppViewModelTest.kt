/*
 * Drives AppViewModel against the app's DataStore under Robolectric and checks what it decodes,
 * stores and reads back. Each test first writes a raw JSON user state, then builds a view model.
 * It polls the UI state through await while pumping the main looper, since loading and saving
 * finish asynchronously. Some assertions build a second view model to prove that a change reached
 * the store. The progress test rewrites the store mid-test to set up a missed day.
 */
package app.fenleto.tv2

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val today = LocalDate.now()

    /** Puts a stored state in place before a view model reads it; the store is one per process. */
    @Before
    fun store() = store("{}")

    /**
     * Overwrites the whole stored user state with raw JSON and blocks until the edit commits, so a
     * view model built afterwards reads it.
     */
    private fun store(json: String) {
        runBlocking { app.fenletoStore.edit { it[stringPreferencesKey("user_state")] = json } }
    }

    /** Runs the main looper until the state holds; DataStore writes on its own IO scope. */
    private fun AppViewModel.await(condition: (UiState) -> Boolean): UiState {
        // Up to 300 rounds with 10 ms sleeps, roughly 3 s, before failing with the last state
        // seen.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(uiState.value)) return uiState.value
            Thread.sleep(10)
        }
        throw AssertionError("never reached, last state ${uiState.value}")
    }

    @Test
    fun catalogIsDecodedFromTheBundledAsset() {
        val videos = AppViewModel(app).await { it.catalogLoaded }.videos
        assertEquals(5, videos.size)
        // pick takes a language code: es gives the Spanish title, and fr gives Night Shift.
        assertEquals("Turno de noche", LocalizedText.pick("es", videos[0].titles))
        assertEquals("Night Shift", LocalizedText.pick("fr", videos[0].titles))
        for (video in videos) {
            assertTrue(video.episodes.size in 2..4 && video.synopsis.keys == setOf("en", "es") && video.tags.isNotEmpty())
            // The first episode's subtitle file names are its id, then the language code, then
            // .vtt.
            assertEquals(mapOf("en" to "${video.episodes[0].id}.en.vtt", "es" to "${video.episodes[0].id}.es.vtt"), video.episodes[0].subtitles)
            val cover = video.cover.getValue(0).single()
            assertEquals("file:///android_asset/covers/${video.id}.png", cover)
            // Opening the asset throws if the cover file is missing from the bundle.
            app.assets.open(cover.removePrefix("file:///android_asset/")).close()
        }
        assertTrue(videos.any { it.featured } && videos.any { it.new })
    }

    @Test
    fun screenActionsAreStoredAndReadBackByANewViewModel() {
        val viewModel = AppViewModel(app)
        assertEquals(UserState(), viewModel.await { it.historyLoaded }.account)
        // Action 2 sets onboarded to true, judging by the expected state below.
        ViewModelAction(viewModel, 2).invoke()
        viewModel.toggleFavorite("night-shift")
        viewModel.toggleFavorite("red-orchard")
        // Toggling night-shift a second time removes it, leaving only red-orchard.
        viewModel.toggleFavorite("night-shift")
        viewModel.setSubtitleSize(3)
        viewModel.setSubtitleLang("es")
        viewModel.markColdOpenSeen()
        val expected = UserState(onboarded = true, favorites = listOf("red-orchard"), subtitleSize = 3, subtitleLang = "es", coldOpenSeen = true)
        assertEquals(expected, viewModel.await { it.account.coldOpenSeen }.account)
        // A fresh view model reads the same state back, so every change was written to the store.
        assertEquals(expected, AppViewModel(app).await { it.historyLoaded }.account)
        // About's action shows the onboarding again
        ViewModelAction(viewModel, 0).invoke()
        assertEquals(expected.copy(onboarded = false), viewModel.await { !it.account.onboarded }.account)
    }

    @Test
    fun logoutForgetsOnlyTheNameAndClearDataForgetsEverything() {
        store("""{"userName":"ana","coins":5,"favorites":["last-ferry"]}""")
        val viewModel = AppViewModel(app)
        assertEquals("ana", viewModel.await { it.historyLoaded }.account.displayName)
        viewModel.logout()
        // Logout clears userName only; coins and favorites survive.
        assertEquals(UserState(coins = 5, favorites = listOf("last-ferry")), viewModel.await { it.account.userName == null }.account)
        ViewModelAction(viewModel, 1).invoke()
        // Action 1 resets the account to UserState(), whose default coins is 60, so the wait
        // checks coins.
        assertEquals(UserState(), viewModel.await { it.account.coins == 60 }.account)
    }

    @Test
    fun watchProgressIsRecordedAndCountsTheStreakAcrossDays() {
        store("""{"history":["night-shift"],"streak":4,"lastWatchDay":"${today.minusDays(1)}"}""")
        val viewModel = AppViewModel(app)
        viewModel.await { it.historyLoaded }
        // Reports progress for the route's video. Each call passes an episode number and a
        // position in ms, stored under the key id#episode.
        val onProgress = ActionFunction(1, viewModel, PlayerRoute("salt-and-honey", 2))
        onProgress.invoke(2, 1999L)
        onProgress.invoke(2, 65000L)
        var account = viewModel.await { it.account.progressMs.isNotEmpty() }.account
        assertEquals(mapOf("salt-and-honey#2" to 65000L), account.progressMs)
        // The watched video moves to the front of history.
        assertEquals(listOf("salt-and-honey", "night-shift"), account.history)
        // The last watch was yesterday, so the streak grows from 4 to 5 and the last watch day
        // becomes today.
        assertEquals(5 to today.toString(), account.streak to account.lastWatchDay)
        // a second watch on the same day keeps the streak
        onProgress.invoke(3, 2000L)
        account = viewModel.await { it.account.progressMs.size == 2 }.account
        assertEquals(5, account.streak)

        // a day missed: the visit's date check ends the streak, the next watch starts a new one
        store("""{"streak":4,"lastWatchDay":"${today.minusDays(2)}"}""")
        // loadDates is run blocking with today's and yesterday's dates. Since the stored last
        // watch is two days back, the streak drops to 0 and the check-in is dated today.
        runBlocking { viewModel.loadDates(today.toString(), today.minusDays(1).toString()) }
        assertEquals(0 to today.toString(), viewModel.await { it.account.lastCheckIn != null }.account.let { it.streak to it.lastCheckIn })
        onProgress.invoke(1, 3000L)
        // After the break, the next recorded watch starts the streak again at 1.
        assertEquals(1, viewModel.await { it.account.progressMs.isNotEmpty() }.account.streak)
    }
}
