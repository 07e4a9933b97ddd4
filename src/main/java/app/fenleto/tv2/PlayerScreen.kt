/*
 * Plays one episode of a video full screen in an ExoPlayer, with the current subtitle cue, a
 * vertical pager over the video's episodes and a top bar with back, subtitle language and next.
 * playerScreen hands the composer-level call to the composable playerContent. playerContent keeps
 * one player for its whole time in the composition. A listener on that player feeds the cue and
 * playing states, an effect reloads the player whenever the episode changes, and another applies
 * the chosen subtitle language. The pager and the route follow each other both ways: a route
 * change scrolls the pager, and a page change calls onReplace with a new PlayerRoute.
 */
package app.fenleto.tv2

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.fenleto.tv.App
import app.fenleto.tv.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import androidx.compose.runtime.Composer

/** The player screen for an episode of a video; onProgress takes (episode, position ms), onReplace a PlayerRoute. */
@Suppress("UNCHECKED_CAST")
fun MediaKit.playerScreen(
    ui: UiState, videoId: String, episode: Int, onBack: Function0<*>, onProgress: Function2<*, *, *>, onNext: Function0<*>,
    onSetting: Function1<*, *>, onReplace: Function1<*, *>, composer: Composer, changed: Int,
) = bridge(composer, 0) {
    // The casts let the callbacks take untyped arguments; onProgress receives (episode Int,
    // position Long) and onReplace a PlayerRoute.
    playerContent(ui, videoId, episode, onBack, onProgress as (Any?, Any?) -> Any?, onNext, onSetting, onReplace as (Any?) -> Any?)
}

@Composable
private fun playerContent(
    ui: UiState,
    videoId: String,
    episode: Int,
    onBack: Function0<*>,
    onProgress: (Any?, Any?) -> Any?,
    onNext: Function0<*>,
    onSetting: Function1<*, *>,
    onReplace: (Any?) -> Any?,
) {
    // video is null when videoId is not in ui.videos, and current is null when there is no video
    // or no episode with this number; then nothing loads and the menu offers only the off item.
    val context = LocalContext.current
    val locale = LocalConfiguration.current.locales[0]
    val video = ui.videos.firstOrNull { it.id == videoId }
    val current = video?.episodes?.firstOrNull { it.number == episode }
    // Remembered without keys, so the same player serves every episode this screen moves through;
    // it is released only when the effect below is disposed.
    val player = remember { ExoPlayer.Builder(context).build() }
    val sourceFactory = remember { DefaultMediaSourceFactory(context) }
    // The menu's language: the stored one, else the device's
    val language = remember(ui.account.subtitleLang) { mutableStateOf<Any?>(ui.account.subtitleLang ?: locale.language) }
    // Typed MutableState<Any?> so they can be handed to TaskActionLambda and loadEpisode, which
    // take that type.
    val menuShown = remember { mutableStateOf<Any?>(false) }
    val busy = remember { mutableStateOf<Any?>(false) }
    // Written by the player listener and read by the composition, so each change recomposes the
    // cue text or restarts the progress loop.
    var cue by remember { mutableStateOf("") }
    var playing by remember { mutableStateOf(false) }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) {
                // Each cue's text goes on its own line; an empty cue group gives "", which clears
                // the shown subtitle.
                cue = cueGroup.cues.joinToString("\n") { it.text.toString() }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playing = isPlaying
            }
        }
        player.addListener(listener)
        onDispose { player.release() }
    }
    // Keyed on the episode data, so a route change to another episode reloads the same player; a
    // null current leaves the player as it is.
    LaunchedEffect(current) {
        if (current != null) MediaItemLoader().loadEpisode(current, context.applicationContext as App, player, sourceFactory, busy, locale, language)
    }
    // Reruns when the menu picks a language or when a new stored subtitleLang resets the
    // remembered state.
    LaunchedEffect(language.value) { LanguageUtils.selectLanguage(player, language.value as String) }
    // While playing, the position is reported every second
    LaunchedEffect(playing, episode) {
        // A change of playing or episode cancels this loop and starts a new one; after three
        // seconds of playback, three reports have gone out.
        while (playing) {
            delay(1000)
            onProgress(episode, player.currentPosition)
        }
    }

    // Page index = episode number. A drag over 160 px pages to a neighbouring episode, and a page change
    // replaces the route; a route changed otherwise (next) moves the pager along.
    val pagerState = rememberPagerState(initialPage = episode) { (video?.episodes?.maxOfOrNull { it.number } ?: episode) + 1 }
    // The collector below lives as long as pagerState, so it reads the latest route episode
    // through this state, not the value from its first run.
    val routeEpisode by rememberUpdatedState(episode)
    // Pages run from 0 to the highest episode number, so episodes 1 to 10 give 11 pages. When the
    // route moves to episode 5, the pager scrolls to page 5. The collector then finds page ==
    // routeEpisode and does not replace the route again.
    LaunchedEffect(episode) {
        if (pagerState.currentPage != episode) pagerState.scrollToPage(episode)
    }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            if (page != routeEpisode) onReplace(PlayerRoute(videoId, page))
        }
    }
    // Collects the drag distance without recomposing; TaskActionLambda kind 3 reads it when the
    // drag stops.
    val swipeDelta = remember { Ref.FloatRef() }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black).testTag("player_screen")) {
        // With userScrollEnabled false, the pager moves only through that drag handler or through
        // scrollToPage.
        VerticalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .draggable(
                    state = rememberDraggableState { delta -> swipeDelta.element += delta },
                    orientation = Orientation.Vertical,
                    onDragStopped = { if (video != null) TaskActionLambda(swipeDelta, video, pagerState, 3).invoke() },
                ),
            userScrollEnabled = false,
        ) { page ->
            // The video area: the title and episode number, with the current subtitle cue below
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("${video?.let { LocalizedText.pick(locale.language, it.titles) }.orEmpty()} $page", color = Color.White)
                // Only the route's own page shows the cue, sized 10 + 4 × subtitleSize sp; the
                // default size 2 gives 18 sp.
                if (page == episode) {
                    Text(
                        cue,
                        modifier = Modifier.align(Alignment.BottomCenter).padding(48.dp),
                        color = Color.White,
                        fontSize = (10 + 4 * ui.account.subtitleSize).sp,
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { onBack() }) {
                ScreenSlotLambda.backIconContent(currentComposer, 0)
            }
            Spacer(Modifier.weight(1f))
            Box {
                TextButton(onClick = { menuShown.value = true }) {
                    Text(stringResource(R.string.settings_subtitle_lang))
                }
                // The menu's open state lives in menuShown, so dismissing it and picking an item
                // both close it through that state.
                DropdownMenu(expanded = menuShown.value as Boolean, onDismissRequest = { menuShown.value = false }) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.player_off)) },
                        onClick = { TaskActionLambda(onSetting, language, menuShown, 2).invoke() },
                    )
                    // One item for each subtitle language of the current episode, labelled in the
                    // device locale.
                    current?.subtitles?.keys?.forEach { key ->
                        DropdownMenuItem(
                            text = { Text(LanguageUtils.trackLabel(key, locale)) },
                            onClick = { TaskActionLambda(onSetting, key, menuShown).invoke() },
                        )
                    }
                }
            }
            // onNext changes the route, and the effect keyed on episode then moves the pager.
            TextButton(onClick = { onNext() }) {
                Text(stringResource(R.string.onboarding_next))
            }
        }
    }
}
