package app.fenleto.tv2

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** What the screens show: the stored user state and the catalog, each flagged once loaded. */
data class UiState(
    val account: UserState = UserState(),
    val videos: List<SeriesData> = emptyList(),
    val catalogLoaded: Boolean = false,
    val historyLoaded: Boolean = false,
)

typealias PlaybackViewModel = AppViewModel
typealias PlaybackSnapshot = UiState
typealias SettingsState = UiState

// The names the player and settings code read UiState under.
val UiState.state: UserState get() = account
val UiState.prefs: UserState get() = account
val UiState.isLoading: Boolean get() = !catalogLoaded
val UiState.isBuffering: Boolean get() = !historyLoaded
/** The catalog as the player's auto-selection reads it; lastPlayedAt is higher the more recently a series was watched. */
val UiState.episodes: List<SeriesProgress>
    get() = videos.map { video ->
        SeriesProgress(video.id, account.progressMs.keys.any { it.startsWith("${video.id}#") }, account.history.asReversed().lastIndexOf(video.id))
    }

class SeriesProgress(val id: String, val hasProgress: Boolean, val lastPlayedAt: Int)

val AppViewModel.state: StateFlow<UiState> get() = uiState

object SettingsMigrations {
    /** The store has no older format to migrate from. */
    val Default: (Context) -> List<DataMigration<Preferences>> = { emptyList() }
}

/** The stored UserState, encoded with UserStateSerializer, is one string preference. */
private val accountKey = stringPreferencesKey("user_state")
private val storeJson = Json { MultiCaseMapper(23)(this) }
private val catalogJson = Json { MultiCaseMapper(6)(this) }

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val store = application.fenletoStore
    private val mutableState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableState.asStateFlow()
    /** Set once the player's auto-selection has run. */
    var loaded = false

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val text = application.assets.open("catalog.json").bufferedReader().use { it.readText() }
            val videos = catalogJson.decodeFromString(ListSerializer(SeriesSerializer), text)
            mutableState.update { it.copy(videos = videos, catalogLoaded = true) }
        }
        viewModelScope.launch {
            store.data.collect { prefs -> mutableState.update { it.copy(account = read(prefs), historyLoaded = true) } }
        }
    }

    fun setSubtitleSize(size: Int) {
        update { it.copy(subtitleSize = size) }
    }

    fun setSubtitleLang(language: String) {
        update { it.copy(subtitleLang = language) }
    }

    fun toggleFavorite(id: String) {
        update { it.copy(favorites = if (id in it.favorites) it.favorites - id else it.favorites + id) }
    }

    fun finishOnboarding() {
        update { it.copy(onboarded = true) }
    }

    /** Shows the onboarding again (About). */
    fun replayOnboarding() {
        update(MultiCaseMapper(0))
    }

    fun clearData() {
        update(MultiCaseMapper(1))
    }

    /** Signing in stores the user name; there is no sign-in server. */
    fun login(name: String) {
        update { it.copy(userName = name) }
    }

    /** Adds bought coins to the balance. */
    fun addCoins(coins: Int) {
        update { it.copy(coins = it.coins + coins) }
    }

    fun logout() {
        update(MultiCaseMapper(2))
    }

    fun markColdOpenSeen() {
        update(MultiCaseMapper(3))
    }

    /** The first visit of a day records the day; the streak ends unless the user watched today or yesterday. */
    suspend fun loadDates(today: String, yesterday: String) = edit { user ->
        if (user.lastCheckIn == today) user
        else user.copy(lastCheckIn = today, streak = if (user.lastWatchDay == today || user.lastWatchDay == yesterday) user.streak else 0)
    }

    /** Saves an episode's position, puts the series first in the history and counts the day into the streak. */
    suspend fun recordProgress(seriesId: String, episode: Int, positionMs: Long, today: String, yesterday: String) = edit { user ->
        user.copy(
            progressMs = user.progressMs + ("$seriesId#$episode" to positionMs),
            history = listOf(seriesId) + (user.history - seriesId),
            streak = when (user.lastWatchDay) {
                today -> user.streak
                yesterday -> user.streak + 1
                else -> 1
            },
            lastWatchDay = today,
        )
    }

    private fun update(transform: (UserState) -> Any?) {
        viewModelScope.launch { edit(transform) }
    }

    private suspend fun edit(transform: (UserState) -> Any?) {
        store.edit { prefs -> prefs[accountKey] = storeJson.encodeToString(UserStateSerializer, transform(read(prefs)) as UserState) }
    }

    private fun read(prefs: Preferences): UserState =
        prefs[accountKey]?.let { storeJson.decodeFromString(UserStateSerializer, it) } ?: UserState()
}

/** The view model's screen actions: 0 replays the onboarding (About), 1 clears the data (Settings), else finishes the onboarding. */
class ViewModelAction(val viewModel: AppViewModel, val kind: Int) : Function0<Unit> {
    override fun invoke() = when (kind) {
        0 -> viewModel.replayOnboarding()
        1 -> viewModel.clearData()
        else -> viewModel.finishOnboarding()
    }
}

/** Records watch progress for ActionFunction kind 1; the continuation argument is unused. */
class WatchProgressJob(
    val viewModel: AppViewModel, val seriesId: String, val episode: Int, val positionMs: Long, val today: String, val yesterday: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.recordProgress(seriesId, episode, positionMs, today, yesterday)
}
