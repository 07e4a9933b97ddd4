/*
 * MultiCaseMapper takes an integer mode and applies the behaviour chosen by that mode to a single
 * argument. The tests fix what several modes do: act as Json builder blocks, cast coroutine
 * context elements, test characters for the ISO instant parser, print a JsonObject entry, look up
 * serializers, and set up semantics. Each assertion reads the value returned for one mode and one
 * argument, except mode 18, whose effect is read from the object passed in.
 */
package app.fenleto.tv2

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MultiCaseMapperTest {
    /**
     * A new mapper is built for each call, so nothing carries over from one mode to the next.
     */
    private fun map(mode: Int, value: Any?) = MultiCaseMapper(mode).invoke(value)

    @Test
    fun jsonBuildersSkipUnknownKeysAndTheLastOneWritesDefaults() {
        // Modes 6 and 23 run as configuration blocks of a Json builder. Both skip the unknown keys
        // "author" and "theme", and only mode 23 encodes defaults, so coins 60 appears in its
        // output.
        val catalog = Json { map(6, this) }
        val store = Json { map(23, this) }
        assertEquals(SeriesData("s1"), catalog.decodeFromString(SeriesSerializer, """{"id":"s1","author":"x"}"""))
        assertEquals("""{"id":"s1"}""", catalog.encodeToString(SeriesSerializer, SeriesData("s1")))
        assertEquals(UserState(), store.decodeFromString(UserStateSerializer, """{"theme":"dark"}"""))
        assertTrue("\"coins\":60" in store.encodeToString(UserStateSerializer, UserState()))
    }

    @Test
    fun libraryMappingsKeepTheirJobs() {
        // coroutine context keys cast an element to their dispatcher type
        assertSame(Dispatchers.Unconfined, map(7, Dispatchers.Unconfined))
        // Mode 7 returns Unconfined and mode 9 returns Default unchanged, while each returns null
        // for any other element. This includes a plain Job given to mode 7.
        assertNull(map(9, Dispatchers.Unconfined))
        assertSame(Dispatchers.Default, map(9, Dispatchers.Default))
        assertNull(map(7, Job()))
        // the ISO instant parser's character checks
        assertEquals(listOf(true, false, true, true, true, true), listOf(map(10, '7'), map(10, 'x'), map(11, ':'), map(12, '-'), map(14, 't'), map(15, '-')))
        // a JsonObject entry prints as a quoted key and its value
        assertEquals("\"a\":1", map(17, mapOf("a" to JsonPrimitive(1)).entries.single()))
        // the serializer caches look a class's serializer up
        assertSame(String.serializer(), map(21, String::class))
        // The serializer from mode 22 is compared by its serial name without a trailing question
        // mark, so a nullable String serializer also passes.
        assertEquals(String.serializer().descriptor.serialName, (map(22, String::class) as kotlinx.serialization.KSerializer<*>).descriptor.serialName.removeSuffix("?"))
        val semantics = SemanticsConfiguration()
        // Mode 18 changes the configuration it is given, marking it as a traversal group.
        map(18, semantics)
        assertEquals(true, semantics[SemanticsProperties.IsTraversalGroup])
    }
}
