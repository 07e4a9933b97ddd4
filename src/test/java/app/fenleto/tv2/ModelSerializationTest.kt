/*
 * Checks the hand-written serializers for UserState and SeriesData against the default Json
 * instance. Default values are left out on encode and restored on decode, and a series cannot be
 * decoded without its id. It also calls `UserState.copyWith` through the helper below and checks
 * that each of three masks changes one field. Finally, it checks that NamedKey equality and
 * hashing follow the name.
 */
package app.fenleto.tv2

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ModelSerializationTest {
    /**
     * With the default configuration, neither ignoreUnknownKeys nor encodeDefaults is set.
     */
    private val json = Json

    @Test
    fun userStateRoundTripOmitsDefaultsAndRestoresThem() {
        // A fresh UserState encodes to an empty object, so no field at its default value is
        // written.
        assertEquals("{}", json.encodeToString(UserStateSerializer, UserState()))
        val user = UserState(
            onboarded = true, progressMs = mapOf("s1#2" to 5000L), favorites = listOf("s1"), history = listOf("s2", "s1"),
            coins = 0, lastCheckIn = "2026-12-15", userName = "ana", subtitleLang = "off", subtitleSize = 3,
            streak = 4, lastWatchDay = "2026-12-16", coldOpenSeen = true,
        )
        val text = json.encodeToString(UserStateSerializer, user)
        // The round trip uses a state with many non-default values, checking that each one is
        // written and read back under the same key.
        assertEquals(user, json.decodeFromString(UserStateSerializer, text))
        // absent coins and subtitleSize take 60 and 2, not the decoder's 0
        val partial = json.decodeFromString(UserStateSerializer, """{"userName":"bo","streak":2}""")
        assertEquals(UserState(userName = "bo", streak = 2), partial)
        assertEquals(60, partial.coins)
        assertEquals(2, partial.subtitleSize)
    }

    @Test
    fun copyWithMasksChangeOnlyTheirField() {
        val user = UserState(userName = "ana", favorites = listOf("s1"), coins = 10)
        // Each expected value differs from user in exactly one field. One mask sets onboarded, one
        // clears userName, and one sets coldOpenSeen.
        assertEquals(user.copy(onboarded = true), MultiCaseMapperMasks.apply(user, 4094))
        assertEquals(user.copy(userName = null), MultiCaseMapperMasks.apply(user, 4031))
        assertEquals(user.copy(coldOpenSeen = true), MultiCaseMapperMasks.apply(user, 2047))
    }

    @Test
    fun seriesRoundTripAndRequiredId() {
        val series = SeriesData(
            id = "s1", cover = mapOf(1 to listOf("asset:///covers/s1.png")),
            title = mapOf("en" to mapOf("text" to "Night Shift")), synopsis = mapOf("es" to mapOf("text" to "Turno")),
            episodes = listOf(EpisodeData("s1e1", 1, 60, mapOf("en" to "s1e1.en.vtt"))), total = 1, views = 1200L,
            rating = 4.5, tags = listOf("drama"), featured = true, new = true,
        )
        val text = json.encodeToString(SeriesSerializer, series)
        assertEquals(series, json.decodeFromString(SeriesSerializer, text))
        // A series holding only its id encodes to just the id. A JSON object with an id and tags
        // decodes with every other field at its default.
        assertEquals("""{"id":"s2"}""", json.encodeToString(SeriesSerializer, SeriesData("s2")))
        assertEquals(SeriesData("s2", tags = listOf("x")), json.decodeFromString(SeriesSerializer, """{"id":"s2","tags":["x"]}"""))
        // The id is required: decoding fails with MissingFieldException even when other keys, such
        // as views, are present.
        assertThrows(MissingFieldException::class.java) { json.decodeFromString(SeriesSerializer, """{"views":3}""") }
    }

    @Test
    fun namedKeysCompareByName() {
        // Two separately built keys with the same name are equal and hash alike, so either one
        // finds the same map entry.
        assertEquals(NamedKey("coins"), NamedKey("coins"))
        assertEquals(NamedKey("coins").hashCode(), NamedKey("coins").hashCode())
        assertNotEquals(NamedKey("coins"), NamedKey("streak"))
    }
}

/** The three masks MultiCaseMapper passes to UserState.copyWith, with its argument shape. */
private object MultiCaseMapperMasks {
    fun apply(user: UserState, mask: Int) = UserState.copyWith(user, null, null, null, 0, null, null, null, 0, 0, null, mask)
}
