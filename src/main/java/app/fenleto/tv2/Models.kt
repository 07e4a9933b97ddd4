package app.fenleto.tv2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The stored user state (UserStateSerializer). Progress keys are "<seriesId>#<episode number>",
 * history holds series ids, most recent first.
 */
@Serializable(with = UserStateSerializer::class)
data class UserState(
    val onboarded: Boolean = false,
    val progressMs: Map<String, Long> = emptyMap(),
    val favorites: List<String> = emptyList(),
    val history: List<String> = emptyList(),
    val coins: Int = 60,
    val lastCheckIn: String? = null,
    val userName: String? = null,
    val subtitleLang: String? = null,
    val subtitleSize: Int = 2,
    val streak: Int = 0,
    val lastWatchDay: String? = null,
    val coldOpenSeen: Boolean = false,
) {
    /** The serializer's constructor: an element whose bit is clear in seenMask takes its default. */
    @Suppress("UNCHECKED_CAST")
    constructor(
        seenMask: Int, onboarded: Boolean, progressMs: Map<*, *>?, favorites: List<*>?, history: List<*>?, coins: Int,
        lastCheckIn: String?, userName: String?, subtitleLang: String?, subtitleSize: Int, streak: Int,
        lastWatchDay: String?, coldOpenSeen: Boolean,
    ) : this(
        onboarded,
        if (seenMask and 2 != 0) progressMs as Map<String, Long> else emptyMap(),
        if (seenMask and 4 != 0) favorites as List<String> else emptyList(),
        if (seenMask and 8 != 0) history as List<String> else emptyList(),
        if (seenMask and 16 != 0) coins else 60,
        lastCheckIn, userName, subtitleLang,
        if (seenMask and 256 != 0) subtitleSize else 2,
        streak, lastWatchDay, coldOpenSeen,
    )

    /** A user that has already seen the cold-open overlay keeps it dismissed. */
    val isRetained: Boolean get() = coldOpenSeen

    companion object {
        @Suppress("UNCHECKED_CAST")
        val fieldSerializers: Array<KSerializer<Any?>> = arrayOf(
            Boolean.serializer(),
            MapSerializer(String.serializer(), Long.serializer()),
            ListSerializer(String.serializer()),
            ListSerializer(String.serializer()),
        ).map { it as KSerializer<Any?> }.toTypedArray()

        /**
         * copy() with a keep-mask: bit i set keeps field i of src, a clear bit takes the given value.
         * Fields 0 (onboarded) and 11 (coldOpenSeen) take the trailing flags.
         */
        @Suppress("UNCHECKED_CAST")
        fun copyWith(
            src: UserState, progressMs: Map<*, *>?, favorites: List<*>?, history: List<*>?, coins: Int,
            lastCheckIn: String?, userName: String?, subtitleLang: String?, subtitleSize: Int, streak: Int,
            lastWatchDay: String?, mask: Int, onboarded: Boolean = true, coldOpenSeen: Boolean = true,
        ): UserState = UserState(
            if (mask and 1 != 0) src.onboarded else onboarded,
            if (mask and 2 != 0) src.progressMs else progressMs as Map<String, Long>,
            if (mask and 4 != 0) src.favorites else favorites as List<String>,
            if (mask and 8 != 0) src.history else history as List<String>,
            if (mask and 16 != 0) src.coins else coins,
            if (mask and 32 != 0) src.lastCheckIn else lastCheckIn,
            if (mask and 64 != 0) src.userName else userName,
            if (mask and 128 != 0) src.subtitleLang else subtitleLang,
            if (mask and 256 != 0) src.subtitleSize else subtitleSize,
            if (mask and 512 != 0) src.streak else streak,
            if (mask and 1024 != 0) src.lastWatchDay else lastWatchDay,
            if (mask and 2048 != 0) src.coldOpenSeen else coldOpenSeen,
        )
    }
}

/** One episode of a series: the media file is media_base_url + id, subtitles map language to a .vtt file. */
@Serializable
@SerialName("app.fenleto.tv.data.Episode")
data class EpisodeData(
    val id: String,
    val number: Int,
    val durationSec: Int = 0,
    val subtitles: Map<String, String> = emptyMap(),
)

/** A catalog series (SeriesSerializer). title and synopsis map a language to its texts. */
@Serializable(with = SeriesSerializer::class)
data class SeriesData(
    val id: String,
    val cover: Map<Int, List<String>> = emptyMap(),
    val title: Map<String, Map<String, String>> = emptyMap(),
    val synopsis: Map<String, Map<String, String>> = emptyMap(),
    val episodes: List<EpisodeData> = emptyList(),
    val total: Int = 0,
    val views: Long = 0L,
    val rating: Double = 0.0,
    val tags: List<String> = emptyList(),
    val featured: Boolean = false,
    val new: Boolean = false,
) {
    /** The serializer's constructor: id is required, an element whose bit is clear takes its default. */
    constructor(
        seenMask: Int, id: String?, cover: Map<Int, List<String>>?, title: Map<String, Map<String, String>>?,
        synopsis: Map<String, Map<String, String>>?, episodes: List<EpisodeData>?, total: Int, views: Long,
        rating: Double, tags: List<String>?, featured: Boolean, new: Boolean,
    ) : this(
        if (seenMask and 1 != 0) id!! else throw MissingFieldException("id", "app.fenleto.tv.data.Series"),
        cover ?: emptyMap(), title ?: emptyMap(), synopsis ?: emptyMap(), episodes ?: emptyList(),
        total, views, rating, tags ?: emptyList(), featured, new,
    )

    companion object {
        val serializers: Array<KSerializer<*>> = arrayOf(
            String.serializer(),
            MapSerializer(Int.serializer(), ListSerializer(String.serializer())),
            MapSerializer(String.serializer(), MapSerializer(String.serializer(), String.serializer())),
            MapSerializer(String.serializer(), MapSerializer(String.serializer(), String.serializer())),
            ListSerializer(EpisodeData.serializer()),
            Int.serializer(),
            Long.serializer(),
            Double.serializer(),
            ListSerializer(String.serializer()),
        )
    }
}

// The names the screens read UserState under.
val UserState.initialized: Boolean get() = onboarded
val UserState.ready: Boolean get() = onboarded
val UserState.progress: Map<String, Long> get() = progressMs
val UserState.seasons: Map<String, Long> get() = progressMs
val UserState.selectedSeries: List<String> get() = history
val UserState.displayName: String? get() = userName
val UserState.subtitleLanguage: String? get() = subtitleLang
/** A user who has seen the cold-open overlay goes straight to the player. */
val UserState.legacy: Boolean get() = coldOpenSeen

// The names the screens read the catalog under.
typealias VideoItem = SeriesData
typealias ContentDetails = SeriesData
typealias Episode = EpisodeData
typealias PageEntry = EpisodeData

val SeriesData.titles: Map<String, Map<String, String>> get() = title
val SeriesData.translations: Map<String, Map<String, String>> get() = title
val SeriesData.descriptions: Map<String, Map<String, String>> get() = synopsis
val SeriesData.pages: List<EpisodeData> get() = episodes
/** The catalog names no author; a card shows the series' first tag in its place. */
val SeriesData.author: String get() = tags.firstOrNull().orEmpty()
/** A series with a million views or more counts as trending. */
val SeriesData.trending: Boolean get() = views >= 1_000_000L
val EpisodeData.index: Int get() = number

/** Picks the "text" of a title or synopsis for a language, else the first language given. */
object LocalizedText {
    fun pick(language: String, texts: Map<String, Map<String, String>>): String =
        (texts[language] ?: texts.values.firstOrNull())?.get("text").orEmpty()
}
