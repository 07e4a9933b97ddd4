package app.fenleto.tv2

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import java.util.Locale

/** The player's source factory is Media3's. */

/** The subtitle tracks: each one's label is its language key ("en", "es"), its language the name shown for it. */
object LanguageUtils {
    /** The name of a language key in the given locale, e.g. "en" in English: "English". */
    fun trackLabel(language: String, locale: Locale): String = Locale.forLanguageTag(language).getDisplayLanguage(locale)

    /** "off" turns the subtitles off; a key shows the loaded track labelled with it, if there is one. */
    fun selectLanguage(player: Player, language: String) {
        val track = player.currentTracks.groups.firstOrNull { it.type == C.TRACK_TYPE_TEXT && it.getTrackFormat(0).label == language }
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, language == "off")
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .apply { if (track != null) addOverride(TrackSelectionOverride(track.mediaTrackGroup, 0)) }
            .build()
    }
}
