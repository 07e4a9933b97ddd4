/*
 * Loads an episode into the player with its WebVTT subtitle tracks and, once playback is ready,
 * picks a series and season a single time. The busy flag is cleared by loadEpisode, while
 * checkSelection sets it on its first ready call and starts loading today's and yesterday's dates.
 * The view model's loaded flag then limits the selection to one run. selectedOverride is shared:
 * loadEpisode reads it to mark the default subtitle and pick a language, and checkSelection writes
 * the chosen series into it on the non-legacy path.
 */
package app.fenleto.tv2

import android.net.Uri
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import app.fenleto.tv.App
import app.fenleto.tv.R
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState

class MediaItemLoader {

  suspend fun loadEpisode(
    episode: EpisodeData,
    app: App,
    player: ExoPlayer,
    sourceFactory: androidx.media3.exoplayer.source.MediaSource.Factory,
    busy: MutableState<Any?>,
    resolvedLocale: Locale,
    selectedOverride: MutableState<Any?>,
  ) {
    busy.value = false
    val subs =
      episode.subtitles.map { (lang, file) ->
        MediaItem.SubtitleConfiguration.Builder(
            Uri.parse("asset:///media/$file")
          ).apply {
            setMimeType("text/vtt")
            setId(lang)
            setLanguage(LanguageUtils.trackLabel(lang, resolvedLocale))
            setLabel(lang)
            // The currently selected language becomes the default track
            setSelectionFlags(if (lang == selectedOverride.value as String?) 1 else 0)
          }.build()
      }
    val media =
      MediaItem.Builder().apply {
        // The media URI is the base URL string resource followed directly by the episode id.
        setUri(Uri.parse("${app.getString(R.string.media_base_url)}${episode.id}"))
        if (subs.isNotEmpty()) {
          setSubtitleConfigurations(subs)
        }
      }
    val source =
      sourceFactory.createMediaSource(media.build())
    // Passing true resets the position, so the new source starts from its default position and
    // begins playing once prepared.
    player.setMediaSources(listOf(source), true)
    player.prepare()
    player.playWhenReady = true
    // With no override set, the text track selection is left as it is.
    val languageKey = selectedOverride.value as String?
    if (languageKey != null) LanguageUtils.selectLanguage(player, languageKey)
  }

  suspend fun checkSelection(
    snapshot: PlaybackSnapshot,
    viewModel: PlaybackViewModel,
    onAutoSelect: (String, Int) -> Unit,
    selectedOverride: MutableState<Any?>,
    legacyIndex: MutableState<Any?>,
    overridePending: MutableState<Any?>,
    busy: MutableState<Any?>,
  ) {
    val playerState = snapshot.state
    // Nothing happens until the player is neither loading nor buffering and reports ready.
    if (snapshot.isLoading || snapshot.isBuffering || !playerState.ready) return
    if (!(busy.value as Boolean)) {
      busy.value = true
      val date = LocalDate.now()
      val today = date.toString()
      val yesterday = date.minusDays(1).toString()
      viewModel.viewModelScope.launch { viewModel.loadDates(today, yesterday) }
    }
    // After a selection has been made, this returns early on every later call.
    if (viewModel.loaded) return
    val data = viewModel.state.value
    val state = data.state
    val episodes = data.episodes
    if (!state.ready || episodes.isEmpty()) return
    // The flag is set before choosing so that a repeat call cannot select twice.
    viewModel.loaded = true

    val preferredSeries = state.selectedSeries.firstOrNull()
    // Resumes only when the first stored series matches an episode id.
    val resume = preferredSeries?.takeIf { series -> episodes.any { it.id == series } }
    // Resume the highest stored season ("series#season" keys), else the most recent episode with progress, else the first one
    val selection =
      resume?.let { seriesId ->
        val latestSeason =
          state.seasons.keys
            .filter { it.startsWith("$seriesId#") }
            .mapNotNull { it.substringAfter("#").toIntOrNull() }
            .maxOrNull() ?: 1
        seriesId to latestSeason
      } ?: (episodes.filter { it.hasProgress }.maxByOrNull { it.lastPlayedAt } ?: episodes.first()).id to 1
    selection.let { (seriesId, season) ->
      if (playerState.legacy) {
        onAutoSelect(seriesId, season)
      } else {
        selectedOverride.value = seriesId
        legacyIndex.value = season
        overridePending.value = true
      }
    }
  }
}
