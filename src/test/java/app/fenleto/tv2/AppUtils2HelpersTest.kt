/*
 * Pins down, with small hand-built inputs and exact expected values, how AppUtils2's static
 * helpers behave and how the app starts under Robolectric. Most tests call one helper directly and
 * compare its result with traced numbers. The subtitle and font tests first build their input in
 * private fields and builders. The scroll-capture test composes a small semantics tree through the
 * compose rule, then walks it on the UI thread.
 */
package app.fenleto.tv2

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import app.fenleto.tv.App
import app.fenleto.tv.MainActivity
import app.fenleto.tv.keep.KeepService
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.scrollByOffset
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.verticalScrollAxisRange
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.dp
import androidx.media3.common.text.Cue
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleParser
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import okhttp3.Protocol

@RunWith(RobolectricTestRunner::class)
class AppUtils2HelpersTest {
    /**
     * Order 0 makes this the outer rule, so it is set up before the compose rule at order 1
     * launches its activity, and torn down after it.
     */
    @get:Rule(order = 0)
    val registered = ComponentActivityRegistered()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun theAppStartsItsMediaAndGivesCoilItsCoverLoader() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertTrue(app.nativeReady)
        val loader = Coil.imageLoader(app)
        assertEquals("image_cache", loader.diskCache!!.directory.name)
        val cover = ImageRequest.Builder(app).data("file:///android_asset/covers/night-shift.png").build()
        val job = loader.enqueue(cover).job
        // The load may need main-looper work to finish, so the looper is pumped up to 300 times
        // with 10 ms sleeps, about 3 s at most. getCompleted throws if the job is still running,
        // so a slow load fails here rather than hanging.
        repeat(300) { if (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertTrue(job.getCompleted() is SuccessResult)
    }

    @Test
    fun theLauncherCountsAsEnabledOnlyWhileItsComponentIsDisabled() {
        // setupService builds the service and runs its creation, which gives a Context whose
        // package manager Robolectric tracks.
        val service = Robolectric.setupService(KeepService::class.java)
        assertFalse(AppUtils2.isLauncherDisabled(service))
        // Disabling MainActivity's component, with flags 0, flips the helper's answer to true, so
        // its result follows that component's enabled state.
        service.packageManager.setComponentEnabledSetting(
            ComponentName(service, MainActivity::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0,
        )
        assertTrue(AppUtils2.isLauncherDisabled(service))
    }

    @Test
    fun formatDurationRoundsHalvesAwayFromZeroAndMovesUpAUnitBefore1000() {
        // The input is in nanoseconds, as these cases show. -1500 is -1.5 µs, and the half rounds
        // away from zero to -2. The number is padded to three characters.
        assertEquals(" -2 µs", AppUtils2.formatDuration(-1500))
        // 999499 is 999.499 µs, which rounds down and stays in µs.
        assertEquals("999 µs", AppUtils2.formatDuration(999499))
        // 999.6 µs rounds to 1000, which no longer fits in three digits, so it is shown as 1 ms.
        assertEquals("  1 ms", AppUtils2.formatDuration(999600))
        // 999.5 ms rounds up to 1000 in the same way and becomes 1 s, with the one-letter unit
        // padded to two characters.
        assertEquals("  1 s ", AppUtils2.formatDuration(999500000))
    }

    @Test
    fun binarySearchLongReturnsTheIndexOrMinusInsertionPointPlusOne() {
        val sorted = longArrayOf(10, 20, 30)
        assertEquals(1, AppUtils2.binarySearchLong(sorted, 20))
        // 25 would be inserted at index 2, so the result is -(2 + 1) = -3. The extra 1 keeps a
        // miss apart from a hit at index 0.
        assertEquals(-3, AppUtils2.binarySearchLong(sorted, 25))
        // An empty array gives insertion point 0, hence -1.
        assertEquals(-1, AppUtils2.binarySearchLong(longArrayOf(), 5))
    }

    @Test
    fun parseProtocolKnowsSixIdentifiersExactly() {
        val names = listOf("http/1.0", "http/1.1", "h2_prior_knowledge", "h2", "spdy/3.1", "quic")
        // Together the six names must yield exactly the set of all Protocol entries.
        assertEquals(Protocol.entries.toSet(), names.map(AppUtils2::parseProtocol).toSet())
        // Matching is exact and case-sensitive: the upper-case spelling is rejected with
        // IOException.
        assertThrows(IOException::class.java) { AppUtils2.parseProtocol("HTTP/1.1") }
    }

    /** Events at 1000, 2000 and 3000 µs; cue A runs 1000..2000, cue B 2000..3000. */
    private val cueA = Cue.Builder().setText("A").build()
    private val cueB = Cue.Builder().setText("B").build()
    /**
     * A fixed Subtitle whose events and cues follow the ranges in the comment above. emitSegments
     * reads it through these four methods.
     */
    private val subtitle = object : Subtitle {
        val times = longArrayOf(1000, 2000, 3000)
        // Gives the index of the first event strictly after timeUs, or -1 when no event is later.
        // For example, 2500 gives 2 and 3000 gives -1.
        override fun getNextEventTimeIndex(timeUs: Long) = times.indexOfFirst { it > timeUs }
        override fun getEventTimeCount() = times.size
        override fun getEventTime(index: Int) = times[index]
        // The ranges are half-open, so at 2000 only B is shown, and from 3000 on nothing is.
        override fun getCues(timeUs: Long) = when {
            timeUs in 1000 until 2000 -> listOf(cueA)
            timeUs in 2000 until 3000 -> listOf(cueB)
            else -> emptyList()
        }
    }

    /**
     * Runs emitSegments into a list and reduces each segment to its cue, start and duration.
     * single() fails the test if any emitted segment holds no cue or several.
     */
    private fun emitted(options: SubtitleParser.OutputOptions): List<Triple<Cue, Long, Long>> {
        val out = ArrayList<CuesWithTiming>()
        // out::add receives each segment in the order it is emitted, which is the order the
        // assertions compare.
        AppUtils2.emitSegments(subtitle, options, out::add)
        return out.map { Triple(it.cues.single(), it.startTimeUs, it.durationUs) }
    }

    @Test
    fun emitSegmentsSplitsTheSegmentHoldingTheStart() {
        // onlyCuesAfter(2500) cuts B's segment 2000..3000 at 2500, keeps 2500..3000 with duration
        // 500, and drops A.
        assertEquals(listOf(Triple(cueB, 2500L, 500L)), emitted(SubtitleParser.OutputOptions.onlyCuesAfter(2500)))
        // This option first emits the part after 2500, then the earlier segments in time order: A
        // whole, then B up to 2500. No segment without a cue appears.
        assertEquals(
            listOf(Triple(cueB, 2500L, 500L), Triple(cueA, 1000L, 1000L), Triple(cueB, 2000L, 500L)),
            emitted(SubtitleParser.OutputOptions.cuesAfterThenRemainingCuesBefore(2500)),
        )
    }

    /** A font with one table record (tag) whose table holds one "Emji" data map to a flatbuffer root. */
    private fun font(tag: Int): MappedByteBuffer {
        // The 68 bytes hold a header and one table record in 0..28, the table from 28 with its
        // data map at 44, and the 12 bytes of flatbuffer data at 56..68.
        val bytes = ByteBuffer.allocate(68)
        // The buffer starts big-endian. It gets a header int and a table count of 1, then jumps to
        // 12, where the table records begin.
        bytes.putInt(0x00010000).putShort(1).position(12)
        // The record holds the tag, a zero checksum, table offset 28 and length 40, so the table
        // ends at the buffer's end.
        bytes.putInt(tag).putInt(0).putInt(28).putInt(40)
        bytes.position(40)
        // The table's first 12 bytes stay zero, and its count of data maps sits at 40. The one map
        // at 44 gives a data offset of 28 from the table's start, which is 56, and a length of 12.
        bytes.putInt(1).putInt(1164798569).putInt(28).putInt(12)
        // Only the flatbuffer bytes are little-endian; the font structures above stay big-endian.
        bytes.order(ByteOrder.LITTLE_ENDIAN)
        // At 56, the root offset 8 points to the table at 64. At 64, the signed offset 4 places
        // its vtable at 64 - 4 = 60. At 60, the vtable size is 4, and 62 holds the table's size,
        // 8.
        bytes.putInt(56, 8).putShort(60, 4).putShort(62, 8).putInt(64, 4)
        val file = File.createTempFile("font", ".ttf")
        file.writeBytes(bytes.array())
        // The bytes go through a temp file because the helper takes a MappedByteBuffer. The
        // mapping stays valid after the file is closed.
        return RandomAccessFile(file, "r").use { it.channel.map(FileChannel.MapMode.READ_ONLY, 0, 68) }
    }

    @Test
    fun readMetadataFindsTheEmojiRootThroughTheMetaTable() {
        val metadata = AppUtils2.readMetadata(font(1835365473))
        assertEquals(64, metadata.bbPos)
        assertEquals(60, metadata.vtableStart)
        assertEquals(4, metadata.vtableSize)
        assertEquals(ByteOrder.LITTLE_ENDIAN, metadata.bb.order())
        // With a different tag in the only record, no table is found and readMetadata throws
        // IOException.
        assertThrows(IOException::class.java) { AppUtils2.readMetadata(font(0x68656164)) }
    }

    @Test
    fun mergeNodesSharesOneNodeAndChainsSeveral() {
        val bold = TextStyleSpec()
        val italic = TextStyleSpec()
        val nodes = mapOf<String?, TextStyleSpec?>("b" to bold, "i" to italic)
        // No existing node and no names give null, not an empty node.
        assertNull(AppUtils2.mergeNodes(null, arrayOf(), nodes))
        // A single name returns that node itself, not a wrapper around it.
        assertSame(bold, AppUtils2.mergeNodes(null, arrayOf("b"), nodes))
        // Several names give a new node whose chained list follows the names in order, with null
        // for a name missing from the map.
        assertEquals(listOf(bold, null, italic), AppUtils2.mergeNodes(null, arrayOf("b", "x", "i"), nodes)!!.chained)
        val existing = TextStyleSpec()
        // When a node is passed in, it is returned and takes the chain instead of a new node, here
        // in the order i then b.
        assertSame(existing, AppUtils2.mergeNodes(existing, arrayOf("i", "b"), nodes))
        assertEquals(listOf(italic, bold), existing.chained)
    }

    @Test
    fun packedHelpersAndConstrainSizeClampTheWidth() {
        // The upper half holds the raw bits of 1.5f and the lower half those of -2.5f. The
        // 0xFFFFFFFF mask stops the negative value's sign extension from overwriting the upper
        // half.
        val packed = (1.5f.toRawBits().toLong() shl 32) or ((-2.5f).toRawBits().toLong() and 0xFFFFFFFFL)
        // The delta packs the plain ints 3 and -1, not floats. The sum adds them to the floats:
        // 1.5 + 3 = 4.5 and -2.5 - 1 = -3.5.
        val delta = (3L shl 32) or (-1L and 0xFFFFFFFFL)
        val sum = AppUtils2.addPackedOffsets(packed, delta)
        assertEquals(4.5f, Float.fromBits((sum shr 32).toInt()))
        assertEquals(-3.5f, Float.fromBits(sum.toInt()))
        // Halves round toward positive infinity: 1.5 gives 2 and -2.5 gives -2.
        val rounded = AppUtils2.roundPackedSize(packed)
        assertEquals(2, (rounded shr 32).toInt())
        assertEquals(-2, rounded.toInt())

        // The results below show widths kept inside 100..300 and a height limit of 50.
        val incoming = ContentKit.constraints(100, 300, 0, 50)
        // 120.2 rounds up to 121, 50 is raised to the lower bound 100, and 400 is cut to 300.
        val widths = listOf(120.2f, 50f, 400f).map { ConstraintsKit.maxWidth(AppUtils2.constrainSize(incoming, true, 1, it)) }
        assertEquals(listOf(121, 100, 300), widths)
        // With the flag false, the width 400 is not clamped, while the maximum height stays 50.
        assertEquals(400, ConstraintsKit.maxWidth(AppUtils2.constrainSize(incoming, false, 1, 400f)))
        assertEquals(50, ConstraintsKit.maxHeight(AppUtils2.constrainSize(incoming, false, 1, 400f)))
    }

    /**
     * A 20 dp tagged node whose scroll action consumes whatever offset it is given.
     */
    private fun Modifier.scrollableNode(tag: String) = size(20.dp).testTag(tag).semantics {
        scrollByOffset { it }
        // at its top, still able to scroll
        verticalScrollAxisRange = ScrollAxisRange({ 0f }, { 5f })
    }

    @Test
    fun scrollCaptureWalkSkipsHiddenAndDisabledSubtreesAndCountsNesting() {
        // Four siblings: a scrollable node nesting another, and scrollable nodes under a disabled
        // parent, a hidden parent and a plain tagged parent.
        rule.setContent {
            Column {
                Box(Modifier.scrollableNode("outer")) { Box(Modifier.scrollableNode("inner")) }
                Box(Modifier.size(20.dp).semantics { disabled() }) { Box(Modifier.scrollableNode("underDisabled")) }
                Box(Modifier.size(20.dp).semantics { hideFromAccessibility() }) { Box(Modifier.scrollableNode("underHidden")) }
                Box(Modifier.size(20.dp).testTag("plain")) { Box(Modifier.scrollableNode("inPlain")) }
            }
        }
        val found = ArrayList<Pair<String?, Int>>()
        val root = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        // The walk reads semantics and layout, so it runs on the UI thread once composition is
        // idle, starting from depth 0 at the root.
        rule.runOnIdle {
            AppUtils2.visitScrollCaptureCandidates(root, 0) {
                found += it.node.config.getOrNull(SemanticsProperties.TestTag) to it.depth
            }
        }
        // Only the candidates under the disabled and hidden boxes are missing. The expected depths
        // count scrollable ancestors plus the node itself: inner under outer gets 2, and inPlain
        // under a plain box gets 1. inPlain comes first.
        assertEquals(listOf("inPlain" to 1, "outer" to 1, "inner" to 2), found)
    }

    @Test
    fun disposePoolingContainersReleasesEachViewsListenersLastToFirst() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val parent = FrameLayout(context)
        val child = View(context)
        parent.addView(child)
        val released = ArrayList<String>()
        // The holder is created on first request and kept on the view, as the later assertSame
        // shows.
        val holder = AppUtils2.getPoolingContainerHolder(parent)
        holder.listeners += PoolingEntry { released += "first" }
        holder.listeners += PoolingEntry { released += "second" }
        AppUtils2.getPoolingContainerHolder(child).listeners += PoolingEntry { released += "child" }
        assertSame(holder, AppUtils2.getPoolingContainerHolder(parent))
        // Disposal runs the parent's listeners last-added first, then the child's.
        AppUtils2.disposePoolingContainers(parent)
        assertEquals(listOf("second", "first", "child"), released)
    }
}
