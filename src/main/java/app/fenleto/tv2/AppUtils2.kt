/*
 * Gathers static helpers and the composable screens of a video app in one companion object. The
 * helpers are mostly pure functions: bit packing and rounding, duration formatting, binary search,
 * text-selection slices, HTTP protocol parsing, subtitle cue emission and reading a metadata block
 * from a font buffer. initializeMediaIfReady is the only one that takes a lock on shared
 * application state. Every composable follows one shape: open a restart group, fold per-argument
 * change flags into a dirty mask, and skip when nothing changed; otherwise it remembers state and
 * callbacks, emits nodes, and registers a restarter. appNavHost keeps the route stack and the
 * collected UiState and passes both down to homeScreen and the other screens.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsActions
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.RectF
import android.os.UserManager
import android.text.Spanned
import android.view.View
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import app.fenleto.tv.MainActivity
import app.fenleto.tv.R
import app.fenleto.tv.keep.KeepService
import app.fenleto.tv.platform.MediaApplication
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Locale
import java.util.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerLayoutInfo
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntRect
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.util.Consumer
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleParser
import coil.ImageLoader
import coil.request.DefaultRequestOptions
import coil.util.ImageLoaderOptions
import okhttp3.Protocol
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.node.ComposeUiNode
import androidx.lifecycle.compose.LocalLifecycleOwner

abstract class AppUtils2 {

    /**
     * Requires inputBuffer.data to sit at position 0 and to wrap an accessible array that starts at offset
     * 0; UiUtils.checkArgument tests this before any decoding. The same buffer object then goes to
     * decodeBuffer, so an implementation reached through here can treat array index 0 as the
     * buffer's first byte.
     */
    fun decode(
        inputBuffer: MetadataInputBuffer,
    ): Metadata? {
        val buffer: ByteBuffer = inputBuffer.data!!
        UiUtils.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return decodeBuffer(inputBuffer, buffer)
    }

    /**
     * Subclass hook that does the actual decoding. The parameters and the result are nullable, so
     * an implementation must cope with null when it is called directly rather than through decode.
     */
    abstract fun decodeBuffer(
        inputBuffer: MetadataInputBuffer?,
        mappedBuffer: ByteBuffer?,
    ): Metadata?

    companion object {

        // @JvmField turns this into a plain static field of the outer class, with no getter or
        // setter. It starts as null and anything can overwrite it, so every reader must handle
        // null.
        @JvmField
        var cachedIcon: ImageVector? = null

        // Asks for the first transition of the given span type after position -1, that is, from
        // the very start of the text. nextSpanTransition returns the limit when no span of that
        // type starts or ends before it, so any smaller result proves that at least one such span
        // exists; a span starting at index 0 yields 0 and counts.
        @JvmStatic
        fun hasSpanOfType(spanned: Spanned, type: Class<*>): Boolean {
            return spanned.nextSpanTransition(-1, spanned.length, type) != spanned.length
        }

        // Xors the high 32 bits into the low 32 bits and keeps the low half, which is how
        // java.lang.Long computes its hash. Example: 0x0000_0001_0000_0003 gives 1 xor 3 = 2, and
        // any value whose two halves are equal hashes to 0.
        @JvmStatic
        fun hashLong(value: Long): Int {
            return (value xor (value ushr 32)).toInt()
        }

        // Builds an image loader from an ImageLoaderConfig created with the fixed argument 11. The
        // context, request defaults and options are taken from the config and cast, so a config
        // holding other types fails here with ClassCastException. Two components come from
        // LazyInit over the same config and a third from IndexedFactory(2). All three are wrapped
        // in lazy, so none is created until the loader first reads it. The five component lists
        // start empty.
        @JvmStatic
        fun createDependencies(context: Context): ImageLoader {
            val config = ImageLoaderConfig(context, 11)
            return MediaImageLoader(
                config.context as Context,
                config.defaults as DefaultRequestOptions,
                lazy(LazyInit(config, 0)),
                lazy(LazyInit(config, 1)),
                lazy(IndexedFactory(2)),
                ComponentLists(
                    emptyList<Any?>(), emptyList<Any?>(), emptyList<Any?>(),
                    emptyList<Any?>(), emptyList<Any?>(),
                ),
                config.options as ImageLoaderOptions,
            )
        }

        // True when the launcher activity component is disabled (by the user, by the app, or until used).
        @JvmStatic
        fun isLauncherDisabled(context: KeepService): Boolean {
            // Uses the application context when there is one and otherwise the service itself;
            // that context builds the component name for MainActivity.
            val appContext: Context = context.applicationContext ?: context
            val component = ComponentName(appContext, MainActivity::class.java)
            // Any exception from the package manager is caught and replaced by 0. Since 0 is none
            // of the three matched states, a failed query returns false.
            val state = runCatching {
                appContext.packageManager.getComponentEnabledSetting(component)
            }.getOrDefault(0)
            // Only the three listed state values give true; every other value, including 0, gives
            // false.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                state ==
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
        }

        // Kotlin infix calls bind left to right, so this is (value shr shift) and 0x1f: the five
        // bits starting at position shift. Example: value 352 (0b1_0110_0000) with shift 5 gives
        // 352 shr 5 = 11, and 11 and 31 = 11. shr is arithmetic, but the mask drops any copied
        // sign bits, so the result always lies in 0..31.
        @JvmStatic
        fun extractBits(value: Int, shift: Int): Int {
            return value shr shift and 0x1f
        }

        // Acts on the layout node that requireLayoutNode returns for the holder,
        // so semantics are invalidated on that node rather than on the holder itself.
        @JvmStatic
        fun invalidateSemantics(node: SemanticsModifierNode) {
            node.invalidateSemantics()
        }

        // Loads the native media code only after the user is unlocked and stops trying once a load
        // succeeds. Callers may invoke it repeatedly: once nativeReady is true, later calls do
        // nothing inside the lock.
        @JvmStatic
        fun initializeMediaIfReady(context: Context) {
            // A context whose application is not a MediaApplication makes the whole call a no-op.
            val application: MediaApplication = context
                .applicationContext as? MediaApplication ?: return
            // Locking on the application object serialises concurrent callers, so two threads
            // cannot both run NativeLoader.load through this method. Any other code that
            // synchronises on the application shares this lock.
            synchronized(application) {
                if (!application.nativeReady) {
                    // While the user is still locked the flag stays false and nothing is loaded,
                    // so a call made after unlock performs the load.
                    if (!isUserUnlocked(application)) return
                    // The flag takes the loader's result. A false result leaves it unset, and the
                    // next call tries again.
                    application.nativeReady =
                        NativeLoader.load(application)
                }
            }
        }

        // Returns false when the UserManager service is unavailable, so an unknown state is
        // reported the same way as a locked user.
        @JvmStatic
        fun isUserUnlocked(context: Context): Boolean {
            val appContext: Context = context.applicationContext ?: context
            val userManager = appContext.getSystemService(UserManager::class.java)
            return userManager != null && userManager.isUserUnlocked
        }

        // Builds a short identity string of the form Name@hex that does not depend on any toString
        // override.
        @JvmStatic
        fun describeObject(obj: Any): String {
            // Anonymous classes have an empty simple name in Java, so they use the full binary
            // name instead; every other class uses its simple name.
            val className =
                if (obj::class.java.isAnonymousClass) obj::class.java.name else obj::class.java.simpleName
            // The identity hash is printed in lowercase hex, zero-padded to at least seven digits;
            // longer values are not truncated. Example: identity hash 6699 prints as 0001a2b,
            // giving Widget@0001a2b.
            val hex = String.format("%07x", java.lang.System.identityHashCode(obj))
            return "$className@$hex"
        }

        // Resolves a string resource during composition. The value of the first consume call is
        // discarded. The second consume supplies the Context whose resources are used, and a value
        // of any other type fails the cast.
        @JvmStatic
        fun stringResource(id: Int, composer: Composer): String {
            composer.consume(LocalConfiguration)
            return (composer.consume(LocalContext) as Context).resources.getString(id)
        }

        // Same as stringResource, but formats the string with args. The array is copied before it
        // is spread, so getString receives its own array with the same length and order.
        @JvmStatic
        fun formattedStringResource(id: Int, args: Array<Any?>, composer: Composer): String {
            composer.consume(LocalConfiguration)
            return (composer.consume(LocalContext) as Context).resources
                .getString(id, *args.copyOf(args.size))
        }

        // Copies the four integer edges unchanged into an android.graphics.Rect; the order of left
        // and right or of top and bottom is not checked.
        @JvmStatic
        fun intBoundsToRect(bounds: IntRect): Rect {
            return Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
        }

        // Each edge goes through Float.toInt, which truncates toward zero instead of rounding: 1.9
        // becomes 1 and -1.9 becomes -1. NaN becomes 0, and values beyond the Int range clamp to
        // its limits.
        @JvmStatic
        fun floatBoundsToRect(bounds: androidx.compose.ui.geometry.Rect): Rect {
            return Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
        }

        // Keeps full float precision: the four edges are copied as they are.
        @JvmStatic
        fun floatBoundsToRectF(bounds: androidx.compose.ui.geometry.Rect): RectF {
            return RectF(bounds.left, bounds.top, bounds.right, bounds.bottom)
        }

        // Inverse of floatBoundsToRectF; a round trip through both keeps the values exactly.
        @JvmStatic
        fun rectFToFloatBounds(rect: RectF): androidx.compose.ui.geometry.Rect {
            return androidx.compose.ui.geometry.Rect(rect.left, rect.top, rect.right, rect.bottom)
        }

        // Formats a nanosecond duration in whichever unit keeps the rounded number below 1000,
        // then right-aligns the text to six characters.
        @JvmStatic
        fun formatDuration(ns: Long): String {
            val text = when {
                // The negative branches subtract half a unit before dividing, because integer
                // division truncates toward zero. Together with the positive branches, which add
                // half a unit, this rounds halves away from zero. Example: -1500 ns gives (-1500 -
                // 500) / 1000 = -2 µs.
                ns <= -999500000 -> "${(ns - 500000000) / 1000000000} s "
                ns <= -999500 -> "${(ns - 500000) / 1000000} ms"
                ns <= 0 -> "${(ns - 500) / 1000} µs"
                // The thresholds are 999500 and 999500000 rather than a million and a billion, so
                // a value that would round to 1000 of the smaller unit moves up a unit instead.
                // Example: 999600 ns skips this branch and becomes (999600 + 500000) / 1000000 = 1
                // ms, while 999499 ns gives 999 µs.
                ns < 999500 -> "${(ns + 500) / 1000} µs"
                ns < 999500000 -> "${(ns + 500000) / 1000000} ms"
                else -> "${(ns + 500000000) / 1000000000} s "
            }
            // The seconds text ends with a trailing space so that text lines up with the
            // two-character ms and µs suffixes. %6s pads on the left and never cuts, so 1234567 ns
            // prints as two spaces followed by 1 ms.
            return java.lang.String.format("%6s", text)
        }

        // Binary search over an array that must be sorted in ascending order; an unsorted array
        // gives arbitrary results. When values repeat, any matching index may be returned.
        @JvmStatic
        fun binarySearchLong(haystack: LongArray, needle: Long): Int {
            var lo = 0
            var hi = haystack.size - 1
            while (lo <= hi) {
                // Using ushr on the sum keeps the midpoint non-negative even if lo + hi overflows
                // Int.
                val mid = (lo + hi) ushr 1
                val midValue = haystack[mid]
                if (needle > midValue) lo = mid + 1
                else if (needle < midValue) hi = mid - 1
                else return mid
            }
            // A miss returns -(insertion point + 1), which is always negative, so 0 remains a
            // valid hit. Example: searching for 25 in [10, 20, 30] moves lo to 2, then hi to 1,
            // and returns -3. An empty array returns -1.
            return -(lo + 1)
        }

        @JvmStatic
        fun currentThreadId(): Long = Thread.currentThread().id

        // Writes one line at FINE level to the shared TaskScheduler logger: the lane name, the
        // message, then the task name. The string is built before the call, so the formatting cost
        // is paid even when FINE is disabled.
        @JvmStatic
        fun logTask(task: QueuedTask, queue: TaskLane, message: String) {
            val logger: Logger = TaskScheduler.logger
            val queueName = queue.name
            // Left-aligns the message in 22 columns so that task names line up from line to line.
            // A message longer than 22 characters is kept whole and pushes the task name to the
            // right.
            val padded = String.format("%-22s", message)
            logger.fine(queueName + " " + padded + ": " + task.name)
        }

        // Walks the view tree from view through the ViewTreeWalker sequence and calls onRelease on
        // every pooling listener of every visited view.
        @JvmStatic
        fun disposePoolingContainers(view: View) {
            for (child in sequence(ViewTreeWalker(view, null, 1))) {
                // getPoolingContainerHolder creates and attaches an empty holder to any view that
                // lacks one, so this walk leaves a holder tag on every visited view. The cast
                // requires every element the walker yields to be a View.
                val listeners = getPoolingContainerHolder(child as View).listeners
                // Listeners are released from last to first, the reverse of their order in the
                // list.
                for (index in listeners.lastIndex downTo 0) {
                    (listeners[index] as PoolingEntry).listener.onRelease()
                }
            }
        }

        // Returns the listener holder kept in the view's pooling tag, creating and storing one on
        // first use, so repeated calls on the same view return the same holder. A tag of another
        // type under that id fails the cast.
        @JvmStatic
        fun getPoolingContainerHolder(view: View): PoolingHolder {
            var tag = view.getTag(R.id.pooling_container_listener_holder_tag) as PoolingHolder?
            if (tag == null) {
                tag = PoolingHolder()
                view.setTag(R.id.pooling_container_listener_holder_tag, tag)
            }
            return tag
        }

        // Takes the min and max of the selection, so a reversed selection (anchor after cursor)
        // yields the same text as a forward one. A collapsed selection yields an empty sequence.
        @JvmStatic
        fun selectedText(value: EditorValue): AnnotatedString {
            val text = value.text
            val selection = value.selection
            return text.subSequence(TextRanges.min(selection), TextRanges.max(selection))
        }

        // Takes up to count characters after the end of the selection, clamped to the text length.
        // Example: for text of length 10, selection 3..7 and count 5 give the range 7..10.
        @JvmStatic
        fun textAfter(value: EditorValue, count: Int): AnnotatedString {
            val text = value.text
            val selection = value.selection
            return text.subSequence(
                TextRanges.max(selection),
                minOf(TextRanges.max(selection) + count, value.text.text.length),
            )
        }

        // Takes up to count characters before the start of the selection, clamped at 0. Example:
        // selection 3..7 with count 5 gives the range 0..3.
        @JvmStatic
        fun textBefore(value: EditorValue, count: Int): AnnotatedString {
            val text = value.text
            val selection = value.selection
            return text.subSequence(maxOf(0, TextRanges.min(selection) - count), TextRanges.min(selection))
        }

        // Maps an exact, case-sensitive protocol identifier to its Protocol value. Any
        // identifier not listed, including one that differs only in letter case, throws
        // IOException instead of returning null.
        @JvmStatic
        @Throws(IOException::class)
        fun parseProtocol(protocol: String): Protocol {
            if (protocol == "http/1.0") {
                return Protocol.HTTP_1_0
            }
            if (protocol == "http/1.1") {
                return Protocol.HTTP_1_1
            }
            if (protocol == "h2_prior_knowledge") {
                return Protocol.H2_PRIOR_KNOWLEDGE
            }
            if (protocol == "h2") {
                return Protocol.HTTP_2
            }
            if (protocol == "spdy/3.1") {
                return Protocol.SPDY_3
            }
            // quic is tested last, through the inverted check, so it is the only remaining string
            // that reaches the final return.
            if (protocol != "quic") {
                throw IOException("Unexpected protocol: " + protocol)
            }
            return Protocol.QUIC
        }

        // Emits the cues active from one event time up to the next event time as a single
        // CuesWithTiming entry.
        @JvmStatic
        fun emitSegment(
            subtitle: Subtitle,
            segmentIndex: Int,
            output: Consumer<CuesWithTiming>,
        ) {
            val segmentStartTimeUs = subtitle.eventTimeAt(segmentIndex)
            val cues = subtitle.cuesAt(segmentStartTimeUs)
            // An event time with no cues produces nothing, even at the last index.
            if (cues.isEmpty()) return
            // Only a non-empty segment needs a following event time to compute its length, so the
            // last index must carry no cues; if it does, this throws IllegalStateException.
            if (segmentIndex == subtitle.eventTimeCount() - 1) throw IllegalStateException()
            // The value is the gap between this event time and the next one, and it goes in as the
            // third CuesWithTiming argument. Example: events at 2000 and 3500 µs give 1500.
            val segmentDurationUs = subtitle.eventTimeAt((segmentIndex + 1)) - subtitle.eventTimeAt(segmentIndex)
            // A zero or negative gap, caused by equal or out-of-order event times, emits nothing.
            if (segmentDurationUs > 0L) output.accept(CuesWithTiming(cues, segmentStartTimeUs, segmentDurationUs))
        }

        // Emits cues starting at the requested time. If the start falls inside a segment, the
        // first entry runs from the start to the next event. Whole segments then follow in order.
        // With outputAllCues, the earlier segments come after those, ending with the part of the
        // split segment that lies before the start time.
        @JvmStatic
        fun emitSegments(
            subtitle: Subtitle,
            timeRequest: SubtitleParser.OutputOptions,
            output: Consumer<CuesWithTiming>,
        ) {
            val timeUs = timeRequest.startTimeUs
            var nextCuesIndex: Int
            // This sentinel start time means output begins at index 0 and no partial entry is
            // built.
            if (timeUs == C.TIME_UNSET) {
                nextCuesIndex = 0
            } else {
                nextCuesIndex = subtitle.nextEventTimeIndex(timeUs)
                // A result of -1 is treated as past the end, so the main loop emits no later
                // segments.
                if (nextCuesIndex == -1) {
                    nextCuesIndex = subtitle.eventTimeCount()
                }
                // When the start time equals an event time exactly, step back to that event, so
                // the loop emits its segment whole instead of as a partial entry.
                if (nextCuesIndex > 0 && subtitle.eventTimeAt(nextCuesIndex - 1) == timeUs) {
                    nextCuesIndex--
                }
            }
            var cuesEmitted = false
            // A partial entry is only possible when a real start time lies before some event time;
            // both the sentinel and a past-the-end index skip it.
            if (timeUs != C.TIME_UNSET && nextCuesIndex < subtitle.eventTimeCount()) {
                val cues = subtitle.cuesAt(timeUs)
                val nextCuesTimeUs = subtitle.eventTimeAt(nextCuesIndex)
                // Emits the cues active at the start time for the span up to the next event.
                // Example: with the next event at 2000 µs and a start of 1500, the entry starts at
                // 1500 and lasts 500. The strict < keeps a zero-length entry out.
                if (!cues.isEmpty() && timeRequest.startTimeUs < nextCuesTimeUs) {
                    output.accept(
                        CuesWithTiming(cues, timeRequest.startTimeUs, nextCuesTimeUs - timeRequest.startTimeUs),
                    )
                    cuesEmitted = true
                }
            }
            // Every segment from nextCuesIndex onward is emitted, and the last index goes through
            // the same last-index rule in emitSegment.
            for (i in nextCuesIndex until subtitle.eventTimeCount()) {
                emitSegment(subtitle, i, output)
            }
            if (timeRequest.outputAllCues) {
                // When a partial entry was emitted, the segment it split (index nextCuesIndex - 1)
                // is left out of this loop, because its head is emitted separately below. Example:
                // a split with next index 2 gives endIndex 1, so only segment 0 runs here.
                val endIndex = if (cuesEmitted) nextCuesIndex - 1 else nextCuesIndex
                for (i in 0 until endIndex) {
                    emitSegment(subtitle, i, output)
                }
                // Closes the split segment with its part before the start time. The entry starts
                // at eventTimeAt(endIndex) and lasts timeUs minus that time. Example: event 1 at
                // 1000 and a start of 1500 give an entry from 1000 lasting 500.
                if (cuesEmitted) {
                    output.accept(
                        CuesWithTiming(
                            subtitle.cuesAt(timeUs),
                            subtitle.eventTimeAt(endIndex),
                            timeUs - subtitle.eventTimeAt(endIndex),
                        ),
                    )
                }
            }
        }

        // Locates the "meta" table of an OpenType font and returns its emoji metadata root.
        @JvmStatic
        @Throws(IOException::class)
        fun readMetadata(mappedBuffer: MappedByteBuffer): MetadataList {
            // Works on a duplicate, so the caller's position, limit and byte order stay untouched;
            // the duplicate shares the same bytes.
            val buffer = mappedBuffer.duplicate()
            // The header fields are read big-endian. The byte order switches to little-endian only
            // later, for the metadata block itself.
            buffer.order(ByteOrder.BIG_ENDIAN)
            // Skips the 4-byte field at the start of the header, then reads the table count as an
            // unsigned 16-bit value.
            buffer.position(buffer.position() + 4)
            val tableCount = buffer.short.toInt() and 0xFFFF
            // A count above 100 is rejected as unreadable before any table record is walked, which
            // also bounds the loop below.
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            // Skips the remaining 6 header bytes, so the position lands on the first 16-byte table
            // record.
            buffer.position(buffer.position() + 6)

            var metaOffset = -1L
            // Each record is read as a tag, 4 skipped bytes, a 32-bit offset kept unsigned by the
            // 0xFFFFFFFF mask, then 4 more skipped bytes, so every iteration advances exactly 16
            // bytes. The first record whose tag equals the constant is taken.
            for (i in 0 until tableCount) {
                val tag = buffer.int
                buffer.position(buffer.position() + 4)
                val offset = buffer.int.toLong() and 0xFFFFFFFFL
                buffer.position(buffer.position() + 4)
                if (1835365473 == tag) {
                    metaOffset = offset
                    break
                }
            }
            // Without a matching record, metaOffset stays -1 and the method ends in the
            // IOException below.
            if (metaOffset != -1L) {
                // Adding the difference to the current position is the same as moving to
                // metaOffset. The toInt narrows the offset, so it has to fit in an Int.
                buffer.position(buffer.position() + (metaOffset - buffer.position()).toInt())
                // Skips the first 12 bytes of the located table, then reads its entry count as an
                // unsigned 32-bit value.
                buffer.position(buffer.position() + 12)
                val dataMapCount = buffer.int.toLong() and 0xFFFFFFFFL
                // Each entry is 12 bytes: a tag, an offset relative to the start of the table, and
                // a third int that is read only to move past it.
                for (i in 0 until dataMapCount) {
                    val tag = buffer.int
                    val offset = buffer.int.toLong() and 0xFFFFFFFFL
                    buffer.int
                    // Either of the two tag constants selects an entry; only the first such entry
                    // is used.
                    if (1164798569 == tag ||
                        1701669481 == tag
                    ) {
                        // The entry's offset is relative to the start of the table, so its
                        // absolute position is the offset plus metaOffset.
                        buffer.position((offset + metaOffset).toInt())
                        val metadata = MetadataList()
                        // The metadata block is little-endian, unlike the header fields before it.
                        // Every read below uses this order, and the buffer handed to MetadataList
                        // keeps it.
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        // getInt with an index reads without moving the position. The first int is
                        // a root offset counted from the start of the block, and adding it gives
                        // the root table's position.
                        val rootOffset = buffer.getInt(buffer.position())
                        val tablePosition = buffer.position() + rootOffset
                        metadata.bb = buffer
                        metadata.bbPos = tablePosition
                        // The int stored at the table position is subtracted from that position to
                        // find the vtable, and the vtable's first 16-bit value becomes vtableSize.
                        // Example: a table at 1040 holding 24 puts the vtable at 1016.
                        val vtableStart = tablePosition - buffer.getInt(tablePosition)
                        metadata.vtableStart = vtableStart
                        metadata.vtableSize = metadata.bb.getShort(vtableStart).toInt()
                        return metadata
                    }
                }
            }
            // Reached both when no table record matched and when the table had no entry with
            // either tag.
            throw IOException("Cannot read metadata.")
        }

        // Combines the style nodes named by ids into existing, or into a new node, and returns the
        // result. Nodes are chained, not copied. An id missing from the map passes null to chain.
        @JvmStatic
        fun mergeNodes(
            existing: TextStyleSpec?,
            ids: Array<String>?,
            idsToNodes: Map<String?, TextStyleSpec?>,
        ): TextStyleSpec? {
            // With no existing node, null ids or an empty array return null.
            if (existing == null) {
                if (ids == null) {
                    return existing
                }
                // A single id returns the mapped node itself, so the caller shares it; a missing
                // id returns null.
                if (ids.size == 1) {
                    return idsToNodes[ids[0]]
                }
                // Several ids build a fresh node and chain each mapped node into it, in array
                // order.
                if (ids.size > 1) {
                    val newNode = TextStyleSpec()
                    for (id in ids) {
                        newNode.chain(idsToNodes[id])
                    }
                    return newNode
                }
            } else {
                // With an existing node, each mapped node is chained into it in place, so the
                // caller's object is changed and returned. Null or empty ids return it untouched.
                if (ids != null && ids.size == 1) {
                    existing.chain(idsToNodes[ids[0]])
                    return existing
                }
                if (ids != null && ids.size > 1) {
                    for (id in ids) {
                        existing.chain(idsToNodes[id])
                    }
                }
            }
            return existing
        }

        // Calls RuntimeKit.prepareState before building the holder, then returns an
        // InvalidationState holding Unit under neverEqualPolicy(). Every call returns a
        // new holder.
        @JvmStatic
        fun defaultPlaceholder(): MutableState<Any?> {
            RuntimeKit.prepareState()
            return InvalidationState(
                Unit,
                neverEqualPolicy(),
            )
        }

        // Derives new constraints from the packed constraints. The result is built by
        // ContentKit.constraints from 0, a width value chosen from maxIntrinsicWidth, 0, and the incoming
        // maxHeight.
        @JvmStatic
        fun constrainSize(
            constraints: Long,
            softWrap: Boolean,
            overflow: Int,
            maxIntrinsicWidth: Float,
        ): Long {
            // maxHeight(constraints) is carried unchanged into the last argument. The upper width limit
            // is Int.MAX_VALUE when the incoming width is unbounded, or when softWrap is false and
            // overflow is none of 2, 4 and 5; otherwise it is the incoming maxWidth.
            return ConstraintsKit.maxHeight(constraints).let { maxHeight ->
                val max = when {
                    (
                        !softWrap &&
                            overflow != 2 &&
                            overflow != 4 &&
                            overflow != 5
                        ) || !ConstraintsKit.hasBoundedWidth(constraints) -> Int.MAX_VALUE
                    else -> ConstraintsKit.maxWidth(constraints)
                }
                ContentKit.constraints(
                    0,
                    when {
                        // When the incoming minWidth already equals the limit, the limit is used
                        // as it is. Otherwise maxIntrinsicWidth is rounded up and clamped into
                        // minWidth..limit. Example: minWidth 100, limit 300 and maxIntrinsicWidth 120.2 give
                        // 121; maxIntrinsicWidth 50 gives 100; maxIntrinsicWidth 400 gives 300.
                        ConstraintsKit.minWidth(constraints) ==
                            max -> max
                        else -> RuntimeKit.ceilToInt(maxIntrinsicWidth).coerceIn(ConstraintsKit.minWidth(constraints), max)
                    },
                    0,
                    maxHeight,
                )
            }
        }

        // Adds an integer offset (delta) to a packed float offset.
        @JvmStatic
        fun addPackedOffsets(packed: Long, delta: Long): Long {
            // Both arguments pack two 32-bit halves into one Long: packed holds float bits and
            // delta holds plain ints. Each half is decoded, the int is added as a float, and the
            // sum is re-encoded. Example: (1.5f, 2.0f) plus delta (3, -1) gives (4.5f, 1.0f). The
            // low result is masked with 0xFFFFFFFF so that a negative float's sign-extended bits
            // cannot overwrite the high half.
            return (
                (java.lang.Float.intBitsToFloat(
                    (packed shr 32).toInt(),
                ) + (delta shr 32).toInt()).toRawBits().toLong(
                ) shl 32
                ) or (
                (java.lang.Float.intBitsToFloat((packed and 0xFFFFFFFFL).toInt()) +
                    (delta and 0xFFFFFFFFL).toInt()).toRawBits().toLong() and 0xFFFFFFFFL
            )
        }

        // Rounds each packed float half with Math.round and packs the two Ints back into a Long.
        // Halves round up, so 2.5f gives 3 and -2.5f gives -2; (2.5f, 3.4f) becomes (3, 3). The
        // low Int is masked so that a negative value does not fill the high half with ones.
        @JvmStatic
        fun roundPackedSize(packed: Long): Long {
            return (
                (Math.round(java.lang.Float.intBitsToFloat((packed shr 32).toInt()))).toLong(
                ) shl 32
                ) or ((Math.round(java.lang.Float.intBitsToFloat((packed and 0xFFFFFFFFL).toInt()))).toLong() and 0xFFFFFFFFL)
        }

        // viewportSize is a packed Long. A vertical list takes the low 32 bits and any other
        // orientation takes the high 32 bits. Example: high 1920 and low 1080 give 1080 when
        // vertical and 1920 when horizontal.
        @JvmStatic
        fun mainAxisSize(
            layoutInfo: PagerLayoutInfo,
        ): Int {
            return (
                if (layoutInfo.orientation == Orientation.Vertical) {
                    layoutInfo.viewportSize() and 4294967295L
                } else {
                    layoutInfo.viewportSize() shr 32
                }
                ).toInt()
        }

        // Depth-first walk over semantics nodes, reporting visible scrollable nodes as capture candidates.
        @JvmStatic
        fun visitScrollCaptureCandidates(node: SemanticsNode, depth: Int, onCandidate: CandidateCallback) {
            // Uses the queue as a stack, always removing the last element, so nodes are visited
            // depth first with the last child first. The capacity of 16 is only a starting size.
            val queue = ScrollCandidateQueue(arrayOfNulls<SemanticsNode>(16))
            // Only this call's own children seed the stack; each nested call for a scrollable node
            // starts a stack of its own.
            var children = node.getChildren(false, false)
            while (true) {
                // Appends the latest batch of children to the end of the stack, above any siblings
                // still waiting.
                queue.insertAll(children, queue.size)
                while (true) {
                    var size = queue.size
                    // An empty stack ends the walk for this call.
                    if (size == 0) {
                        return
                    }
                    size--
                    val child = queue.removeAt(size) as SemanticsNode
                    // A hidden node is dropped together with its whole subtree, because nothing
                    // from it is pushed.
                    val hidden = UiHelpers.isHiddenNode(child)
                    val config = child.config
                    if (!hidden) {
                        val disabledKey: SemanticsPropertyKey<*> = SemanticsProperties.Disabled
                        // A node that carries the disabled key is skipped with its subtree,
                        // whatever the key's value.
                        if (config.contains(disabledKey)) {
                            continue
                        }
                        // A node without a coordinator throws instead of being skipped.
                        val coordinator = child.findCoordinator()
                            ?: throw ComposeSupport.illegalState("Expected semantics node to have a coordinator.")
                        val bounds = MediaKit.boundsInRoot(coordinator)
                        // Bounds are rounded to whole pixels. A node whose rounded width or height
                        // is zero or negative is dropped with its subtree.
                        val left = Math.round(bounds.left)
                        val top = Math.round(bounds.top)
                        val right = Math.round(bounds.right)
                        val bottom = Math.round(bounds.bottom)
                        val intBounds = IntRect(left, top, right, bottom)
                        if (left < right && top < bottom) {
                            val scrollBy = SemanticsKit.getOrNull(config, SemanticsActions.ScrollByOffset) as Function2<*, *, *>?
                            val range = SemanticsKit.getOrNull(config, SemanticsProperties.VerticalScrollAxisRange) as ScrollAxisRange?
                            if (scrollBy != null && range != null &&
                                ((range.maxValue as Function0<*>).invoke() as Number).toFloat() > 0.0f
                            ) {
                                // A node counts as a candidate only if it has a scroll-by action
                                // and a vertical range whose maximum value is above 0. Depth grows
                                // only at candidates, so it counts nested scrollable ancestors,
                                // not tree levels. A candidate's subtree is searched in a separate
                                // call and is not pushed here.
                                val childDepth = depth + 1
                                onCandidate.invoke(ScrollCandidate(child, childDepth, intBounds, coordinator))
                                visitScrollCaptureCandidates(child, childDepth, onCandidate)
                                continue
                            }
                            // A visible, enabled node that is not a candidate hands its children
                            // to the outer loop, which pushes them and goes on popping.
                            children = child.getChildren(false, false)
                            break
                        }
                    }
                }
            }
        }

        // Full-screen overlay for one video: the cover, a three-stop gradient, a label, the
        // localized title, up to three tags, a countdown text, a progress track and a tap hint.
        // onDismiss is wired into the root modifier chain. The visibility and countdown states
        // live in the composition and are handed to an effect that runs once.
        @JvmStatic
        fun coldOpenOverlay(item: VideoItem, language: String, onDismiss: Function0<*>, composer: Composer, changed: Int) {
            val shape: Shape = RectangleShape
            val topStart: Alignment = Alignment.TopStart
            composer.startRestartGroup(-395112509)
            // Each argument puts a changed or unchanged marker in its own slot: 4 or 2 for item,
            // 32 or 16 for language, 256 or 128 for onDismiss. Masking with 0x93 keeps bit 0 and
            // the three unchanged markers, and 146 is exactly those three markers with bit 0
            // clear. The body is therefore skipped only when no argument changed and the composer
            // allows skipping.
            if (((changed or (if (composer.changedInstance(item)) 4 else 2) or (if (composer.changed(language)) 32 else 16) or
                    (if (composer.changedInstance(onDismiss)) 256 else 128)) and 0x93) == 146 && composer.skipping
            ) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-839842983)
                // rememberedValue returns Composer.Empty the first time this slot is
                // reached. Only then is a fresh value created and stored, so later recompositions
                // reuse the same object; every remembered value in this file follows this pattern.
                var visibleValue = composer.rememberedValue()
                val empty: Any = Composer.Empty
                if (visibleValue === empty) {
                    // Visibility starts as false, so the progress animation below begins at 0.
                    visibleValue = mutableStateOf(false)
                    composer.updateRememberedValue(visibleValue)
                }
                val visible: State<Any?> = visibleValue as MutableState<Any?>
                composer.endReplaceGroup()
                composer.startReplaceGroup(-839841320)
                var countdownValue = composer.rememberedValue()
                if (countdownValue === empty) {
                    // Created once with 3; its current value feeds the starting text further down.
                    countdownValue = CountdownState(3)
                    composer.updateRememberedValue(countdownValue)
                }
                val countdown = countdownValue as MutableIntState
                composer.endReplaceGroup()
                // Progress bar fills while the countdown runs
                val progress: State<Any?> = Animations.animateFloat(
                    if (visible.value as Boolean) 1.0f else 0.0f,
                    UiHelpers.tweenSpec(3400, 6, null), composer, 3120, 20,
                )
                // The effect block is built once and receives both the visibility state and the
                // countdown state.
                composer.startReplaceGroup(-839833967)
                var startValue = composer.rememberedValue()
                if (startValue === empty) {
                    startValue = SuspendBlock(visible, countdown, null, 26)
                    composer.updateRememberedValue(startValue)
                }
                val start = startValue as Function2<*, *, *>
                composer.endReplaceGroup()
                // Keyed on Unit, so the effect starts on first composition and later
                // recompositions of this group do not restart it.
                Effects.launchedEffect(Unit, start, composer)
                val fill: Modifier = Modifier.fillMaxSize()
                val rootModifier = fill.background(UiColor(Color.black), shape).clickable(onClick = onDismiss as () -> Unit).testTag("cold_open")
                // Every node is emitted in the same order throughout this file. First the measure
                // policy, compound key hash, local map and materialized modifier are captured.
                // Then startNode runs, and the node is created when inserting or reused otherwise.
                // Finally the policy, locals, key hash and modifier are updated. The key hash is
                // written only when inserting or when the remembered value differs, and a later
                // end(true) closes the node.
                val boxPolicy: MeasurePolicy = Boxes.boxMeasurePolicy(topStart, false)
                val boxHash = composer.compoundKeyHash
                val boxLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val boxModifier: Modifier = UiHelpers.materializeModifier(composer, rootModifier)
                val factory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setPolicy: NodeSetter = ComposeUiNode.SetMeasurePolicy
                ComposeKit.updateNode(boxPolicy, setPolicy, composer)
                val setLocals: NodeSetter = ComposeUiNode.SetResolvedCompositionLocals
                ComposeKit.updateNode(boxLocals, setLocals, composer)
                val setHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != boxHash) {
                    ComposeSupport.applyCompositeKeyHash(boxHash, composer, boxHash, setHash)
                }
                val setModifier: NodeSetter = ComposeUiNode.SetModifier
                ComposeKit.updateNode(boxModifier, setModifier, composer)
                // The cover URL and the title text are both resolved for the given language.
                val coverUrl = ContentKit.coverUrl(item, language)
                val tags: Collection<*> = item.tags
                val titles = item.titles
                MediaKit.asyncCover(coverUrl, ContentKit.localizedText(language, titles), fill, 0.0f, composer, 1573248, 4024)
                // The three stop colours are built from packed constants and passed, in order, as
                // a vertical gradient to a box emitted after the cover.
                val gradient = arrayOfNulls<Color>(3)
                val topColor = UiHelpers.colorFromInt(570425344)
                gradient[0] = UiColor(topColor)
                val middleColor = UiHelpers.colorFromLong(3003845132L)
                gradient[1] = UiColor(middleColor)
                val bottomColor = UiHelpers.colorFromLong(4278913548L)
                gradient[2] = UiColor(bottomColor)
                Boxes.box(fill.background(LayoutSpec.verticalGradient(listOf(*gradient))), composer, 6)
                val bottomStart: Alignment = Alignment.BottomStart
                val boxScope: BoxScope = BoxScopeInstance
                val plain = Modifier
                // The column modifier combines the bottomStart alignment with navigation-bar
                // insets from UiHelpers.insetsPadding.
                val columnModifier = UiHelpers.insetsPadding(
                        with(boxScope) { plain.align(bottomStart) }.fillMaxWidth(1.0f),
                        InsetsSource.navigationBars, InsetsSides(3, 9),
                    ).padding(24.dp)
                val columnPolicy: MeasurePolicy = Columns.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val columnHash = composer.compoundKeyHash
                val columnLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val columnModifierMaterialized = UiHelpers.materializeModifier(composer, columnModifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(columnPolicy, setPolicy, composer)
                ComposeKit.updateNode(columnLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != columnHash) {
                    ComposeSupport.applyCompositeKeyHash(columnHash, composer, columnHash, setHash)
                }
                ComposeKit.updateNode(columnModifierMaterialized, setModifier, composer)
                // The label uses the accent colour and the labelLarge style read from the current
                // typography local.
                val label = stringResource(R.string.cold_open_label, composer)
                val accent = Palette.accent
                val typography: CompositionLocal<*> = LocalTypography
                Texts.text(
                    label, null, accent, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(typography) as Typography).labelLarge, composer, 0, 0, 65530,
                )
                val gap = 8f
                Spacers.spacer(composer, plain.height(gap.dp))
                Texts.text(
                    ContentKit.localizedText(language, titles), null, Palette.textPrimary, 0L, null, 0L, null, 0L, 2,
                    false, 3, 0, (composer.consume(typography) as Typography).headline, composer, 0, 3120, 55290,
                )
                // The tag row sits in its own replace group, so the slots that follow keep their
                // positions whether or not the row is emitted.
                composer.startReplaceGroup(1369726136)
                if (!tags.isEmpty()) {
                    Spacers.spacer(composer, plain.height(10.dp))
                    val tagSpacing = 6f
                    val rowPolicy: MeasurePolicy = Rows.rowMeasurePolicy(Arrangements.spacedBy(tagSpacing), Alignment.Top, composer, 6)
                    val rowHash = composer.compoundKeyHash
                    val rowLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                    val rowModifier = UiHelpers.materializeModifier(composer, plain)
                    composer.startNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(rowPolicy, setPolicy, composer)
                    ComposeKit.updateNode(rowLocals, setLocals, composer)
                    if (composer.inserting || composer.rememberedValue() != rowHash) {
                        ComposeSupport.applyCompositeKeyHash(rowHash, composer, rowHash, setHash)
                    }
                    ComposeKit.updateNode(rowModifier, setModifier, composer)
                    composer.startReplaceGroup(-1539564706)
                    // Only the first three tags are shown, and each tag must be a String or the
                    // cast fails.
                    for (tag in tags.take(3)) {
                        val tagText = tag as String
                        val tagColor = Palette.accent
                        val tagStyle: TextStyle = composer.consume(LocalTypography).labelSmall
                        Texts.text(
                            tagText,
                            UiUtils.clip(plain, Shapes.rounded(tagSpacing)).background(UiColor(UiHelpers.colorFromInt(869708650)), shape).padding(horizontal = 7.dp, vertical = 2.dp),
                            tagColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, tagStyle, composer, 0, 0,
                            65528,
                        )
                    }
                    // end(false) closes the per-tag group and end(true) closes the row node.
                    composer.endReplaceGroup()
                    composer.endNode()
                }
                // Closes the tag-row group on both paths, since the group is opened before the
                // emptiness check.
                composer.endReplaceGroup()
                Spacers.spacer(composer, plain.height(22.dp))
                // The starting text is formatted with countdown.current() as read during this
                // composition.
                val starting = formattedStringResource(R.string.cold_open_starting, arrayOf(countdown.current()), composer)
                val secondary = Palette.textSecondary
                val typography2: CompositionLocal<*> = LocalTypography
                Texts.text(
                    starting, null, secondary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(typography2) as Typography).bodyMedium, composer, 0, 0, 65530,
                )
                Spacers.spacer(composer, plain.height(gap.dp))
                // The track is built from trackHeight 2 and a packed colour constant; its fill
                // child reuses the same height.
                val trackWidth = plain.fillMaxWidth(1.0f)
                val trackHeight = 2f
                val trackModifier = trackWidth.height(trackHeight.dp).background(UiColor(UiHelpers.colorFromInt(872415231)), shape)
                val trackPolicy: MeasurePolicy = Boxes.boxMeasurePolicy(topStart, false)
                val trackHash = composer.compoundKeyHash
                val trackLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val trackMaterialized = UiHelpers.materializeModifier(composer, trackModifier)
                val trackFactory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(trackFactory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(trackPolicy, ComposeUiNode.SetMeasurePolicy, composer)
                ComposeKit.updateNode(trackLocals, ComposeUiNode.SetResolvedCompositionLocals, composer)
                val trackSetHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != trackHash) {
                    ComposeSupport.applyCompositeKeyHash(trackHash, composer, trackHash, trackSetHash)
                }
                ComposeKit.updateNode(trackMaterialized, ComposeUiNode.SetModifier, composer)
                // The animated progress is clamped to 0..1 before it goes into the fill modifier,
                // so values outside that range never reach it.
                val fillModifier = plain.fillMaxWidth((progress.value as Number).toFloat().coerceIn(0.0f, 1.0f)).height(trackHeight.dp)
                val fillColor = Palette.accent
                Boxes.box(fillModifier.background(UiColor(fillColor), shape), composer, 0)
                // Closes the track node.
                composer.endNode()
                Spacers.spacer(composer, plain.height(10.dp))
                // The tap hint reuses the accent colour already read into fillColor.
                Texts.text(
                    stringResource(R.string.cold_open_tap, composer), null, fillColor, 0L, null, 0L, null, 0L, 0,
                    false, 0, 0, (composer.consume(typography2) as Typography).labelLarge, composer, 0, 0, 65530,
                )
                // Closes the column node and then the root box node, the reverse of the order they
                // were opened in.
                composer.endNode()
                composer.endNode()
            }
            // endRestartGroup returns null when no restart scope is needed. Otherwise the
            // restarter reruns this overlay with the same arguments and the original changed
            // flags; videoCard uses the same restarter type with 1 as its last argument instead of
            // 0.
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = ColdOpenRestarter(item, language, onDismiss, changed, 0)
            }
        }

        // Card for one video: the cover, a two-stop gradient, the localized title, and a line with
        // the author and view count. onClick is passed into the card modifier, and skipping
        // follows the same three-slot flags as coldOpenOverlay.
        @JvmStatic
        fun videoCard(item: VideoItem, language: String, onClick: Function0<*>, composer: Composer, changed: Int) {
            composer.startRestartGroup(-1452553697)
            if (((changed or (if (composer.changedInstance(item)) 4 else 2) or (if (composer.changed(language)) 32 else 16) or
                    (if (composer.changedInstance(onClick)) 256 else 128)) and 0x93) == 146 && composer.skipping
            ) {
                composer.skipToGroupEnd()
            } else {
                // The chain is clipped with Shapes.rounded(18f) and carries onClick.
                val cardModifier = UiUtils.clip(
                        Modifier.width(280.dp).height(193.dp),
                        Shapes.rounded(18f),
                    ).clickable(onClick = onClick as () -> Unit)
                val boxPolicy: MeasurePolicy = Boxes.boxMeasurePolicy(Alignment.TopStart, false)
                val boxHash = composer.compoundKeyHash
                val boxLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val boxModifier = UiHelpers.materializeModifier(composer, cardModifier)
                val factory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setPolicy: NodeSetter = ComposeUiNode.SetMeasurePolicy
                ComposeKit.updateNode(boxPolicy, setPolicy, composer)
                val setLocals: NodeSetter = ComposeUiNode.SetResolvedCompositionLocals
                ComposeKit.updateNode(boxLocals, setLocals, composer)
                val setHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != boxHash) {
                    ComposeSupport.applyCompositeKeyHash(boxHash, composer, boxHash, setHash)
                }
                val setModifier: NodeSetter = ComposeUiNode.SetModifier
                ComposeKit.updateNode(boxModifier, setModifier, composer)
                // The cover is loaded for the given language and labelled with the localized
                // title.
                val coverUrl = ContentKit.coverUrl(item, language)
                val titles = item.titles
                val title = ContentKit.localizedText(language, titles)
                val fill: Modifier = Modifier.fillMaxSize()
                MediaKit.asyncCover(coverUrl, title, fill, 0.0f, composer, 1769856, 3992)
                // The gradient runs from transparent to a packed shade constant and is passed to a
                // box emitted after the cover.
                val gradient = arrayOfNulls<Color>(2)
                val clear = Color.transparent
                gradient[0] = UiColor(clear)
                val shade = UiHelpers.colorFromLong(4060809740L)
                gradient[1] = UiColor(shade)
                Boxes.box(fill.background(LayoutSpec.verticalGradient(listOf(*gradient))), composer, 6)
                val bottomStart: Alignment = Alignment.BottomStart
                val boxScope: BoxScope = BoxScopeInstance
                val plain = Modifier
                val columnModifier = with(boxScope) { plain.align(bottomStart) }.padding(14.dp)
                val columnPolicy: MeasurePolicy = Columns.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val columnHash = composer.compoundKeyHash
                val columnLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val columnMaterialized = UiHelpers.materializeModifier(composer, columnModifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(columnPolicy, setPolicy, composer)
                ComposeKit.updateNode(columnLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != columnHash) {
                    ComposeSupport.applyCompositeKeyHash(columnHash, composer, columnHash, setHash)
                }
                ComposeKit.updateNode(columnMaterialized, setModifier, composer)
                val titleText = ContentKit.localizedText(language, titles)
                val primary = Palette.textPrimary
                val typography: CompositionLocal<*> = LocalTypography
                Texts.text(
                    titleText, null, primary, 0L, null, 0L, null, 0L, 2, false, 2, 0,
                    (composer.consume(typography) as Typography).titleMedium, composer, 0, 3120, 55290,
                )
                Spacers.spacer(composer, plain.height(4.dp))
                // The second line joins the author and the formatted view count with a spaced
                // middle dot.
                Texts.text(
                    item.author + "  \u00b7  " +
                        formattedStringResource(R.string.detail_views, arrayOf(UiKit.formatCount(item.views)), composer),
                    null, Palette.textSecondary, 0L, null,
                    0L, null, 0L, 0, false, 0, 0, (composer.consume(typography) as Typography).labelSmall, composer, 0, 0, 65530,
                )
                // Closes the text column, then the card box.
                composer.endNode()
                composer.endNode()
            }
            // The restarter reuses ColdOpenRestarter with 1 as its last argument and carries
            // onClick in the callback position.
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = ColdOpenRestarter(item, language, onClick, changed, 1)
            }
        }

        // Builds the home feed's data from UiState on every composition that is not skipped:
        // featured videos, a list sorted by VideoComparator(10), trending videos and a resume row
        // from saved progress. The lists are handed to a lazy column through a remembered
        // HomeListContent.
        @JvmStatic
        fun homeList(
            ui: UiState,
            language: String,
            onOpenDetail: Function1<*, *>,
            onOpenPlayer: Function2<*, *, *>,
            composer: Composer,
            changed: Int,
        ) {
            composer.startRestartGroup(518570334)
            // Four arguments fill four slots: ui 4/2, language 32/16, onOpenDetail 256/128 and
            // onOpenPlayer 2048/1024. 0x493 keeps bit 0 and the four unchanged markers, and 1170
            // is those markers alone, so skipping requires all four arguments to be unchanged.
            val dirty = changed or (if (composer.changedInstance(ui)) 4 else 2) or (if (composer.changed(language)) 32 else 16) or
                (if (composer.changedInstance(onOpenDetail)) 256 else 128) or
                (if (composer.changedInstance(onOpenPlayer)) 2048 else 1024)
            if ((dirty and 0x493) == 1170 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val videos: List<*> = ui.videos
                val featuredList = ArrayList<Any?>()
                // featured starts as featuredList and is swapped for the first three videos only
                // when no video is flagged featured; a catalog shorter than three gives all of it.
                var featured: List<*> = featuredList
                for (video in videos) {
                    if ((video as VideoItem).featured) {
                        featuredList.add(video)
                    }
                }
                if (featuredList.isEmpty()) {
                    featured = videos.take(3)
                }
                // sortedWith returns a new list and leaves ui.videos untouched.
                val newest = videos.sortedWith(VideoComparator(10))
                val trendingList = ArrayList<Any?>()
                for (video in videos) {
                    if ((video as VideoItem).trending) {
                        trendingList.add(video)
                    }
                }
                var trending: List<*> = trendingList.sortedWith(VideoComparator(11))
                // When no video is flagged trending, trending is replaced by a value derived from
                // videos.
                if (trending.isEmpty()) {
                    trending = videos.reversed()
                }
                // Progress keys have the form "<videoId>#<episodeNumber>"
                val progressEntries = ui.account.progress.entries as Iterable<*>
                val resume = ArrayList<Any?>()
                for (rawEntry in progressEntries) {
                    val entry = rawEntry as Map.Entry<*, *>
                    // Keys are split on every #, but only the first two parts are used: the video
                    // id, and an episode number that defaults to 1 when it is missing or not an
                    // integer. Example: abc#3 gives video abc and episode 3, while abc#x gives
                    // episode 1.
                    val parts = (entry.key as CharSequence).split("#")
                    val videoId = parts[0]
                    var episodeNumber = 1
                    val suffix = parts.getOrNull(1)
                    if (suffix != null) {
                        val parsed = suffix.toIntOrNull()
                        if (parsed != null) {
                            episodeNumber = parsed
                        }
                    }
                    var pair: Pair<*, *>? = null
                    // Progress for an id that no video has is dropped.
                    val video = videos.firstOrNull { (it as VideoItem).id == videoId } as VideoItem?
                    if (video != null) {
                        val episodes: List<*> = video.episodes
                        // When no episode has that number, the first episode's duration is used,
                        // but the pair still records the parsed episode number.
                        var episode = episodes.firstOrNull { (it as Episode).number == episodeNumber } as Episode?
                        if (episode == null) {
                            episode = episodes.firstOrNull() as Episode?
                        }
                        // The duration in ms is durationSec times 1000. With no episodes it is 1
                        // ms, so any progress of at least 1 ms clamps to 1.0 and counts as
                        // finished.
                        val totalMs = if (episode != null) episode.durationSec * 1000L else 1L
                        // Entries at 98% or more count as finished and are left out. Example: 600
                        // s is 600000 ms, so progress 590000 gives 0.983 and is skipped, while
                        // 300000 gives 0.5 and is kept as video to (episode to progress).
                        if (!(((entry.value as Number).toLong().toFloat() / totalMs).coerceIn(0.0f, 1.0f) >= 0.98f)) {
                            pair = video to (episodeNumber to entry.value)
                        }
                    }
                    if (pair != null) {
                        resume.add(pair)
                    }
                }
                val listModifier = Modifier.fillMaxSize().testTag("home_list")
                composer.startReplaceGroup(277026138)
                // The content lambda is rebuilt when ui, language or a callback is marked changed,
                // or when a derived list is a different instance from the one remembered.
                val contentChanged = ((dirty and 0xe) == 4 || composer.changedInstance(ui)) or composer.changedInstance(resume) or
                    ((dirty and 0x70) == 32) or ((dirty and 0x1c00) == 2048) or composer.changedInstance(featured) or
                    ((dirty and 0x380) == 256) or composer.changedInstance(trending) or composer.changedInstance(newest)
                var content = composer.rememberedValue()
                if (contentChanged || content === Composer.Empty) {
                    val listContent = HomeListContent(resume, ui, language, onOpenPlayer, featured, onOpenDetail, trending, newest)
                    composer.updateRememberedValue(listContent)
                    content = listContent
                }
                val listContent = content as Function1<*, *>
                composer.endReplaceGroup()
                // The lazy column receives the remembered HomeListContent as its content lambda.
                RuntimeKit.lazyColumn(listModifier, null, null, null, null, null, false, null, listContent, composer, 6, 510)
            }
            // When the scope is invalidated, the restarter reruns with the same four arguments and
            // the original flags.
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = HomeListRestarter(ui, language, onOpenDetail, onOpenPlayer, changed)
            }
        }

        // Shows a pair of history and favorites tabs above either a lazy list of matching videos
        // or an empty state. The selected tab is a boolean kept through
        // ComposeKit.rememberSaveable. Both lists are recomputed from UiState on every composition
        // that is not skipped.
        @JvmStatic
        fun libraryScreen(ui: UiState, language: String, onOpenDetail: Function1<*, *>, composer: Composer, changed: Int) {
            composer.startRestartGroup(-1738256852)
            val dirty = changed or (if (composer.changedInstance(ui)) 4 else 2) or (if (composer.changed(language)) 32 else 16) or
                (if (composer.changedInstance(onOpenDetail)) 256 else 128)
            // Same three-slot skip rule as coldOpenOverlay, here for ui, language and
            // onOpenDetail.
            if ((dirty and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val saveKeys = arrayOfNulls<Any>(0)
                composer.startReplaceGroup(-2061547426)
                var initial = composer.rememberedValue()
                val empty: Any = Composer.Empty
                if (initial === empty) {
                    // The initial-value factory for the tab state is remembered once;
                    // IndexedFactory(12) supplies the starting value.
                    initial = IndexedFactory(12)
                    composer.updateRememberedValue(initial)
                }
                val initialFactory = initial as Function0<*>
                composer.endReplaceGroup()
                // true while the favorites tab is selected
                val showFavorites = ComposeKit.rememberSaveable(saveKeys, null, initialFactory, composer, 3072, 6) as MutableState<Any?>
                val account = ui.account
                val videos: Iterable<*> = ui.videos
                val historyIds: Iterable<*> = account.history
                var shown = ArrayList<Any?>()
                // History keeps the order of account.history, repeats included, and drops ids with
                // no matching video. Each lookup scans all videos, so the cost grows with history
                // length times catalog size.
                for (historyId in historyIds) {
                    val video = videos.firstOrNull { (it as VideoItem).id == historyId as String } as VideoItem?
                    if (video != null) {
                        shown.add(video)
                    }
                }
                val favorites = ArrayList<Any?>()
                // Favorites follow catalog order, not the order in which they were added.
                for (video in videos) {
                    if (ui.account.favorites.contains((video as VideoItem).id)) {
                        favorites.add(video)
                    }
                }
                // shown switches to favorites only after both lists are built, so both are
                // computed whichever tab is active.
                if (showFavorites.value as Boolean) {
                    shown = favorites
                }
                val fill: Modifier = Modifier.fillMaxSize()
                val columnPolicy: MeasurePolicy = Columns.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val columnHash = composer.compoundKeyHash
                val columnLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val columnModifier = UiHelpers.materializeModifier(composer, fill)
                val factory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setPolicy: NodeSetter = ComposeUiNode.SetMeasurePolicy
                ComposeKit.updateNode(columnPolicy, setPolicy, composer)
                val setLocals: NodeSetter = ComposeUiNode.SetResolvedCompositionLocals
                ComposeKit.updateNode(columnLocals, setLocals, composer)
                val setHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != columnHash) {
                    ComposeSupport.applyCompositeKeyHash(columnHash, composer, columnHash, setHash)
                }
                val setModifier: NodeSetter = ComposeUiNode.SetModifier
                ComposeKit.updateNode(columnModifier, setModifier, composer)
                val padding = 16f
                val tabsModifier = Modifier.padding(padding.dp)
                val rowPolicy: MeasurePolicy = Rows.rowMeasurePolicy(Arrangements.spacedBy(8), Alignment.Top, composer, 6)
                val rowHash = composer.compoundKeyHash
                val rowLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val rowModifier = UiHelpers.materializeModifier(composer, tabsModifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(rowPolicy, setPolicy, composer)
                ComposeKit.updateNode(rowLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != rowHash) {
                    ComposeSupport.applyCompositeKeyHash(rowHash, composer, rowHash, setHash)
                }
                ComposeKit.updateNode(rowModifier, setModifier, composer)
                val historyLabel = stringResource(R.string.library_history, composer)
                val historySelected = !(showFavorites.value as Boolean)
                // Each tab's click handler is a ToggleAction over the same state and is rebuilt
                // only when the state holder itself changes; the two handlers differ only in their
                // second argument, 5 or 6.
                composer.startReplaceGroup(1725758200)
                val historyChanged = composer.changed(showFavorites)
                var historyClick = composer.rememberedValue()
                if (historyChanged || historyClick === empty) {
                    historyClick = ToggleAction(showFavorites, 5)
                    composer.updateRememberedValue(historyClick)
                }
                val onHistory = historyClick as Function0<*>
                composer.endReplaceGroup()
                tabChip(historyLabel, historySelected, onHistory, composer, 0)
                val favoritesLabel = stringResource(R.string.library_favorites, composer)
                val favoritesSelected = showFavorites.value as Boolean
                composer.startReplaceGroup(1725761111)
                val favoritesChanged = composer.changed(showFavorites)
                var favoritesClick = composer.rememberedValue()
                if (favoritesChanged || favoritesClick === empty) {
                    favoritesClick = ToggleAction(showFavorites, 6)
                    composer.updateRememberedValue(favoritesClick)
                }
                val onFavorites = favoritesClick as Function0<*>
                composer.endReplaceGroup()
                tabChip(favoritesLabel, favoritesSelected, onFavorites, composer, 0)
                // Closes the tab row node before the body below.
                composer.endNode()
                // The empty branch and the list branch each open their own replace group with a
                // distinct key.
                if (shown.isEmpty()) {
                    composer.startReplaceGroup(1424392306)
                    val emptyTitle = stringResource(R.string.library_empty_title, composer)
                    val emptyBody = stringResource(R.string.library_empty_body, composer)
                    val icon: ImageVector
                    if (showFavorites.value as Boolean) {
                        icon = UiHelpers.favoriteIcon()
                    } else {
                        // The history icon is built once and stored in the shared
                        // UiUtils.historyIcon, so every later composition reuses the same object.
                        // The favorites icon comes from UiHelpers.favoriteIcon on each pass.
                        val cached = UiUtils.historyIcon
                        if (cached != null) {
                            icon = cached
                        } else {
                            // The path is built with a black fill brush and added to the builder,
                            // and the finished icon is cached before it is used.
                            val builder = VectorBuilder("Rounded.History")
                            val fillBrush = SolidFill(Color.black)
                            val path = PathBuilder(1)
                            path.moveTo(13.26f, 3.0f)
                            path.curveTo(8.17f, 2.86f, 4.0f, 6.95f, 4.0f, 12.0f)
                            path.lineTo(2.21f, 12.0f)
                            path.relativeCurveTo(-0.45f, 0.0f, -0.67f, 0.54f, -0.35f, 0.85f)
                            path.relativeLineTo(2.79f, 2.8f)
                            path.relativeCurveTo(0.2f, 0.2f, 0.51f, 0.2f, 0.71f, 0.0f)
                            path.relativeLineTo(2.79f, -2.8f)
                            path.relativeCurveTo(0.31f, -0.31f, 0.09f, -0.85f, -0.36f, -0.85f)
                            path.lineTo(6.0f, 12.0f)
                            path.relativeCurveTo(0.0f, -3.9f, 3.18f, -7.05f, 7.1f, -7.0f)
                            path.relativeCurveTo(3.72f, 0.05f, 6.85f, 3.18f, 6.9f, 6.9f)
                            path.relativeCurveTo(0.05f, 3.91f, -3.1f, 7.1f, -7.0f, 7.1f)
                            path.relativeCurveTo(-1.61f, 0.0f, -3.1f, -0.55f, -4.28f, -1.48f)
                            path.relativeCurveTo(-0.4f, -0.31f, -0.96f, -0.28f, -1.32f, 0.08f)
                            path.relativeCurveTo(-0.42f, 0.42f, -0.39f, 1.13f, 0.08f, 1.49f)
                            path.curveTo(9.0f, 20.29f, 10.91f, 21.0f, 13.0f, 21.0f)
                            path.relativeCurveTo(5.05f, 0.0f, 9.14f, -4.17f, 9.0f, -9.26f)
                            path.relativeCurveTo(-0.13f, -4.69f, -4.05f, -8.61f, -8.74f, -8.74f)
                            path.close()
                            path.moveTo(12.75f, 8.0f)
                            path.relativeCurveTo(-0.41f, 0.0f, -0.75f, 0.34f, -0.75f, 0.75f)
                            path.relativeVerticalLineTo(3.68f)
                            path.relativeCurveTo(0.0f, 0.35f, 0.19f, 0.68f, 0.49f, 0.86f)
                            path.relativeLineTo(3.12f, 1.85f)
                            path.relativeCurveTo(0.36f, 0.21f, 0.82f, 0.09f, 1.03f, -0.26f)
                            path.relativeCurveTo(0.21f, -0.36f, 0.09f, -0.82f, -0.26f, -1.03f)
                            path.relativeLineTo(-2.88f, -1.71f)
                            path.relativeVerticalLineTo(-3.4f)
                            path.relativeCurveTo(0.0f, -0.4f, -0.34f, -0.74f, -0.75f, -0.74f)
                            path.close()
                            VectorBuilder.addPath(builder, path.nodes, fillBrush)
                            val built = builder.build()
                            UiUtils.historyIcon = built
                            icon = built
                        }
                    }
                    UiKit.emptyState(emptyTitle, emptyBody, icon, composer, 0)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(1424636989)
                    // Padding of 16 on all four sides of the list.
                    val contentPadding = ContentPadding(padding, padding, padding, padding)
                    composer.startReplaceGroup(1292884898)
                    // The content is rebuilt when onOpenDetail or language is marked changed, or
                    // when shown is a different instance from the one remembered.
                    val listChanged = ((dirty and 0x380) == 256) or (composer.changedInstance(shown) or ((dirty and 0x70) == 32))
                    var content = composer.rememberedValue()
                    if (listChanged || content === empty) {
                        content = LibraryListContent(shown, language, onOpenDetail, 1)
                        composer.updateRememberedValue(content)
                    }
                    val listContent = content as Function1<*, *>
                    composer.endReplaceGroup()
                    RuntimeKit.lazyColumn(null, null, contentPadding, null, null, null, false, null, listContent, composer, 384, 507)
                    composer.endReplaceGroup()
                }
                // Closes the outer column node.
                composer.endNode()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                // Uses VideoListRestarter with 1 as its last argument; searchScreen passes 0.
                restartScope.updateBlock = VideoListRestarter(ui, language, onOpenDetail, changed, 1)
            }
        }

        // Top-level navigation. A remembered stack of routes starts at HomeRoute, and the top
        // route selects which screen to compose. A collection tied to the lifecycle keeps a state
        // holder up to date from viewModel.uiState. All screen callbacks are remembered and act on
        // that same stack.
        @JvmStatic
        fun appNavHost(viewModel: AppViewModel, composer: Composer, changed: Int) {
            composer.startRestartGroup(-1034206881)
            val dirty = (if (composer.changedInstance(viewModel)) 4 else 2) or changed
            // The only argument fills one slot, 4 or 2 for viewModel. Masking with 3 keeps bit 0
            // and the unchanged marker, so 2 means viewModel is unchanged and bit 0 is clear.
            if ((dirty and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-628787309)
                var stackValue = composer.rememberedValue()
                val home = HomeRoute
                val empty: Any = Composer.Empty
                // The stack is created once for this slot, so it lives as long as the group does;
                // a recreated group starts again at HomeRoute.
                if (stackValue === empty) {
                    val initialRoutes = arrayOf<Route>(home)
                    val newStack = SnapshotStateList<Any?>()
                    newStack.addAll(initialRoutes.toList())
                    composer.updateRememberedValue(newStack)
                    stackValue = newStack
                }
                val stack = stackValue as SnapshotStateList<Any?>
                composer.endReplaceGroup()
                // Collect the view model's state while the lifecycle is at least STARTED
                val keys = arrayOfNulls<Any>(4)
                // The four keys are the flow, the lifecycle, the STARTED stage and the empty
                // coroutine context. A change in any of them relaunches the producer effect below.
                val stateFlow: StateFlow<*> = viewModel.uiState
                keys[0] = stateFlow
                val owner = composer.consume(LocalLifecycleOwner)
                val context = EmptyCoroutineContext
                // The flow's current value seeds the state holder, so the first frame already has
                // state without waiting for collection.
                val initialValue = stateFlow.value
                val lifecycle: Lifecycle = owner.lifecycle
                keys[1] = lifecycle
                val stage = Lifecycle.State.STARTED
                keys[2] = stage
                keys[3] = context
                val collectChanged = composer.changedInstance(lifecycle) or composer.changed(stage) or
                    composer.changedInstance(context) or composer.changedInstance(stateFlow)
                var collector = composer.rememberedValue()
                // The collector task is rebuilt when the lifecycle, the stage, the context or the
                // flow changes.
                if (collectChanged || collector === empty) {
                    collector = FlowCollectorTask(lifecycle, stage, context, stateFlow, null, 5)
                    composer.updateRememberedValue(collector)
                }
                val collectBlock = collector as Function2<*, *, *>
                var holderValue = composer.rememberedValue()
                // The holder is created once; a later initial value does not reset it.
                if (holderValue === empty) {
                    holderValue = mutableStateOf(initialValue)
                    composer.updateRememberedValue(holderValue)
                }
                val uiHolder: State<Any?> = holderValue as MutableState<Any?>
                val producerKeys = keys.copyOf(4)
                // The producer task wraps the collector and the holder and is rebuilt when the
                // collector instance changes.
                val producerChanged = composer.changedInstance(collectBlock)
                var producer = composer.rememberedValue()
                if (producerChanged || producer === empty) {
                    producer = StateProducerTask(collectBlock, uiHolder, null, 15)
                    composer.updateRememberedValue(producer)
                }
                val produceBlock = producer as Function2<*, *, *>
                val effectContext: CoroutineContext = composer.applyCoroutineContext
                val effectKeys = producerKeys.copyOf(producerKeys.size)
                var keysChanged = false
                // Each key goes through changed, and the results are combined with a
                // non-short-circuit or, so changed runs for every key even after one has reported
                // true.
                for (key in effectKeys) {
                    keysChanged = keysChanged or composer.changed(key)
                }
                val launched = composer.rememberedValue()
                // A new LaunchedTask is stored when any key changed, and on first composition; it
                // takes the place of the previous value in the slot.
                if (keysChanged || launched === empty) {
                    composer.updateRememberedValue(LaunchedTask(effectContext, produceBlock))
                }
                // The top of the stack decides the screen; last() throws if the stack is empty.
                val current = stack.last() as Route
                // Back handling is enabled only while more than one route is on the stack.
                val canGoBack = stack.size > 1
                composer.startReplaceGroup(-628781588)
                var back = composer.rememberedValue()
                if (back === empty) {
                    // Handlers that capture only the remembered stack are created once and never
                    // rebuilt.
                    back = StackAction(stack, 0)
                    composer.updateRememberedValue(back)
                }
                val onBack = back as Function0<*>
                composer.endReplaceGroup()
                UiHelpers.backHandler(canGoBack, onBack, composer, 48)
                // Home is matched by equality, while DetailRoute and PlayerRoute are matched by
                // type, since they carry an id and, for the player, an episode.
                if (current == home) {
                    composer.startReplaceGroup(-628778823)
                    val ui = uiHolder.value as UiState
                    composer.startReplaceGroup(-628776477)
                    var openDetail = composer.rememberedValue()
                    if (openDetail === empty) {
                        openDetail = StackOpen(stack, 0)
                        composer.updateRememberedValue(openDetail)
                    }
                    val onOpenDetail = openDetail as Function1<*, *>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628774735)
                    var openPlayer = composer.rememberedValue()
                    if (openPlayer === empty) {
                        openPlayer = NavCallback(3, stack)
                        composer.updateRememberedValue(openPlayer)
                    }
                    val onOpenPlayer = openPlayer as Function2<*, *, *>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628772511)
                    var openSettings = composer.rememberedValue()
                    if (openSettings === empty) {
                        openSettings = StackAction(stack, 3)
                        composer.updateRememberedValue(openSettings)
                    }
                    val onOpenSettings = openSettings as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628770882)
                    var openCoins = composer.rememberedValue()
                    if (openCoins === empty) {
                        openCoins = StackAction(stack, 4)
                        composer.updateRememberedValue(openCoins)
                    }
                    val onOpenCoins = openCoins as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628769346)
                    var openLogin = composer.rememberedValue()
                    if (openLogin === empty) {
                        openLogin = StackAction(stack, 5)
                        composer.updateRememberedValue(openLogin)
                    }
                    val onOpenLogin = openLogin as Function0<*>
                    composer.endReplaceGroup()
                    // viewModel's change bits sit at bits 1 to 3 here and at bits 4 to 6 in
                    // homeScreen's flags, so they are shifted left by 3 and masked with 0x70; the
                    // constant adds fixed bits for the other arguments.
                    homeScreen(
                        ui, viewModel, onOpenDetail, onOpenPlayer, onOpenSettings, onOpenCoins, onOpenLogin, composer,
                        (dirty shl 3 and 0x70) or 0x1b6d80,
                    )
                    composer.endReplaceGroup()
                } else if (current is DetailRoute) {
                    composer.startReplaceGroup(-628767241)
                    val ui = uiHolder.value as UiState
                    val detail = current
                    val videoId = detail.id
                    composer.startReplaceGroup(-628764762)
                    var detailBack = composer.rememberedValue()
                    if (detailBack === empty) {
                        detailBack = StackAction(stack, 6)
                        composer.updateRememberedValue(detailBack)
                    }
                    val onDetailBack = detailBack as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628763109)
                    // The play callback captures the current DetailRoute, so it is rebuilt
                    // whenever the route instance changes.
                    val routeChanged = composer.changedInstance(current)
                    var play = composer.rememberedValue()
                    if (routeChanged || play === empty) {
                        play = OpenCallback(3, stack, detail)
                        composer.updateRememberedValue(play)
                    }
                    val onPlay = play as Function1<*, *>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628760492)
                    val viewModelChanged = composer.changedInstance(viewModel)
                    // The favorite toggle captures both viewModel and the route, so a change in
                    // either one rebuilds it.
                    val favoriteChanged = composer.changedInstance(current) or viewModelChanged
                    var favorite = composer.rememberedValue()
                    if (favoriteChanged || favorite === empty) {
                        favorite = BoundAction(3, viewModel, detail)
                        composer.updateRememberedValue(favorite)
                    }
                    val onToggleFavorite = favorite as Function0<*>
                    composer.endReplaceGroup()
                    UiKit.detailScreen(ui, videoId, onDetailBack, onPlay, onToggleFavorite, composer, 384)
                    composer.endReplaceGroup()
                } else if (current is PlayerRoute) {
                    composer.startReplaceGroup(1983356338)
                    composer.startReplaceGroup(-628756705)
                    var replace = composer.rememberedValue()
                    if (replace === empty) {
                        // onReplace is remembered once from the stack and passed both to the
                        // player screen and to the next-episode action.
                        replace = StackOpen(stack, 1)
                        composer.updateRememberedValue(replace)
                    }
                    val onReplace = replace as Function1<*, *>
                    composer.endReplaceGroup()
                    val ui = uiHolder.value as UiState
                    val player = current
                    val videoId = player.id
                    val episode = player.episode
                    composer.startReplaceGroup(-628749690)
                    var playerBack = composer.rememberedValue()
                    if (playerBack === empty) {
                        playerBack = StackAction(stack, 7)
                        composer.updateRememberedValue(playerBack)
                    }
                    val onPlayerBack = playerBack as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628747898)
                    // The progress callback binds viewModel and the PlayerRoute and is rebuilt
                    // when either one changes.
                    val progressChanged = composer.changedInstance(viewModel) or composer.changedInstance(current)
                    var progress = composer.rememberedValue()
                    if (progressChanged || progress === empty) {
                        progress = PlayerCallback(1, viewModel, player)
                        composer.updateRememberedValue(progress)
                    }
                    val onProgress = progress as Function2<*, *, *>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628744958)
                    val holderChanged = composer.changed(uiHolder)
                    // The next action also reads the UI state holder, so it is rebuilt when that
                    // holder or the route changes.
                    val nextChanged = composer.changedInstance(current) or holderChanged
                    var next = composer.rememberedValue()
                    if (nextChanged || next === empty) {
                        val nextAction = PlayerNextAction(onReplace, stack, uiHolder, player, 0)
                        composer.updateRememberedValue(nextAction)
                        next = nextAction
                    }
                    val onNext = next as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628737231)
                    val viewModelChanged = composer.changedInstance(viewModel)
                    var setter = composer.rememberedValue()
                    if (viewModelChanged || setter === empty) {
                        setter = BoundSetter(9, viewModel)
                        composer.updateRememberedValue(setter)
                    }
                    val onSetting = setter as Function1<*, *>
                    composer.endReplaceGroup()
                    MediaKit.playerScreen(ui, videoId, episode, onPlayerBack, onProgress, onNext, onSetting, onReplace, composer, 12585984)
                    composer.endReplaceGroup()
                } else if (current == CoinsRoute) {
                    composer.startReplaceGroup(-628733438)
                    val ui = uiHolder.value as UiState
                    composer.startReplaceGroup(-628732090)
                    var coinsBack = composer.rememberedValue()
                    if (coinsBack === empty) {
                        coinsBack = StackAction(stack, 8)
                        composer.updateRememberedValue(coinsBack)
                    }
                    val onCoinsBack = coinsBack as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628730378)
                    val viewModelChanged = composer.changedInstance(viewModel)
                    var select = composer.rememberedValue()
                    if (viewModelChanged || select === empty) {
                        // The selection callback captures viewModel and the stack. Only a
                        // viewModel change rebuilds it, since the remembered stack keeps its
                        // identity.
                        select = OpenCallback(4, viewModel, stack)
                        composer.updateRememberedValue(select)
                    }
                    val onSelect = select as Function1<*, *>
                    composer.endReplaceGroup()
                    RuntimeKit.coinsScreen(ui, onCoinsBack, onSelect, composer, 48)
                    composer.endReplaceGroup()
                } else if (current == SettingsRoute) {
                    composer.startReplaceGroup(-628726544)
                    val ui = uiHolder.value as UiState
                    composer.startReplaceGroup(-628725210)
                    var settingsBack = composer.rememberedValue()
                    if (settingsBack === empty) {
                        settingsBack = StackAction(stack, 9)
                        composer.updateRememberedValue(settingsBack)
                    }
                    val onSettingsBack = settingsBack as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628723426)
                    var about = composer.rememberedValue()
                    if (about === empty) {
                        about = StackAction(stack, 10)
                        composer.updateRememberedValue(about)
                    }
                    val onOpenAbout = about as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628721885)
                    val viewModelChanged = composer.changedInstance(viewModel)
                    var action = composer.rememberedValue()
                    if (viewModelChanged || action === empty) {
                        action = ViewModelAction(viewModel, 1)
                        composer.updateRememberedValue(action)
                    }
                    val onAction = action as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628720096)
                    val sizeChanged = composer.changedInstance(viewModel)
                    var sizeRef = composer.rememberedValue()
                    if (sizeChanged || sizeRef === empty) {
                        // References to setSubtitleSize and setSubtitleLang are built from name
                        // and descriptor and remembered per viewModel. They are cast to
                        // one-argument functions when passed to the settings screen.
                        val reference = FunctionRef1(1, viewModel, AppViewModel::class.java, "setSubtitleSize", "setSubtitleSize(I)V", 0, 3)
                        composer.updateRememberedValue(reference)
                        sizeRef = reference
                    }
                    val sizeFunction = sizeRef as KFunction<*>
                    composer.endReplaceGroup()
                    val onSubtitleSize = sizeFunction as Function1<*, *>
                    composer.startReplaceGroup(-628718400)
                    val langChanged = composer.changedInstance(viewModel)
                    var langRef = composer.rememberedValue()
                    if (langChanged || langRef === empty) {
                        val reference = FunctionRef1(
                            1, viewModel, AppViewModel::class.java, "setSubtitleLang", "setSubtitleLang(Ljava/lang/String;)V", 0,
                            4,
                        )
                        composer.updateRememberedValue(reference)
                        langRef = reference
                    }
                    val langFunction = langRef as KFunction<*>
                    composer.endReplaceGroup()
                    RuntimeKit.settingsScreen(
                        ui, onSettingsBack, onOpenAbout, onAction, onSubtitleSize, langFunction as Function1<*, *>,
                        composer, 432,
                    )
                    composer.endReplaceGroup()
                } else if (current == LoginRoute) {
                    composer.startReplaceGroup(-628716772)
                    composer.startReplaceGroup(-628716122)
                    var loginBack = composer.rememberedValue()
                    if (loginBack === empty) {
                        loginBack = StackAction(stack, 1)
                        composer.updateRememberedValue(loginBack)
                    }
                    val onLoginBack = loginBack as Function0<*>
                    composer.endReplaceGroup()
                    RuntimeKit.loginScreen(onLoginBack, composer, 6)
                    composer.endReplaceGroup()
                } else if (current == AboutRoute) {
                    composer.startReplaceGroup(-628714257)
                    val ui = uiHolder.value as UiState
                    composer.startReplaceGroup(-628712890)
                    var aboutBack = composer.rememberedValue()
                    if (aboutBack === empty) {
                        aboutBack = StackAction(stack, 2)
                        composer.updateRememberedValue(aboutBack)
                    }
                    val onAboutBack = aboutBack as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-628711135)
                    val viewModelChanged = composer.changedInstance(viewModel)
                    var action = composer.rememberedValue()
                    if (viewModelChanged || action === empty) {
                        action = ViewModelAction(viewModel, 0)
                        composer.updateRememberedValue(action)
                    }
                    val onAction = action as Function0<*>
                    composer.endReplaceGroup()
                    RuntimeKit.aboutScreen(ui, onAboutBack, onAction, composer, 48)
                    composer.endReplaceGroup()
                } else {
                    // ExitRoute composes nothing. Any other route throws
                    // NoWhenBranchMatchedException after an empty group has been opened and
                    // closed.
                    if (current != ExitRoute) {
                        composer.startReplaceGroup(-628777948)
                        composer.endReplaceGroup()
                        throw NoWhenBranchMatchedException()
                    }
                    composer.startReplaceGroup(-628705846)
                    composer.endReplaceGroup()
                }
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                // The restarter reruns appNavHost with the same viewModel and the original flags.
                restartScope.updateBlock = NavCallback(changed, 2, viewModel)
            }
        }

        // Composes a horizontal pager over state, one page of content per index.
        @JvmStatic
        fun horizontalLazyList(
            modifier: Modifier,
            state: PagerState,
            contentPadding: PaddingValues,
            flingPolicy: TargetedFlingBehavior,
            userScrollEnabled: Boolean,
            overscroll: OverscrollEffect?,
            itemSpacing: Float,
            pageSize: PageSize,
            connection: NestedScrollConnection,
            verticalAlignment: Alignment.Vertical,
            snapPosition: SnapPosition,
            content: ListContent,
            composer: Composer,
            changed: Int,
            changed1: Int,
        ) {
            val orientation = Orientation.Horizontal
            val alignment: Alignment.Horizontal = Alignment.CenterHorizontally
            composer.startRestartGroup(1125194810)
            // Each argument owns a three-bit slot in dirty, and the later ones a slot in dirty1.
            // When the caller's changed already fills a slot, that value is trusted; otherwise the
            // value is compared and 4 or 2 is shifted into the slot to mark it changed or
            // unchanged. Example: modifier uses slot 0, so an empty slot becomes 4 when it changed
            // and 2 when it did not.
            var dirty: Int = if ((changed and 6) == 0) {
                changed or (if (composer.changed(modifier)) 4 else 2)
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(state)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changed(contentPadding)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                // Fixed values such as false, the orientation, 0, null and the centre alignment
                // are compared like real arguments, each in a slot of its own.
                dirty = dirty or (if (composer.changed(false)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.changed(orientation)) 16384 else 8192)
            }
            if ((changed and 0x30000) == 0) {
                dirty = dirty or (if (composer.changed(flingPolicy)) 131072 else 65536)
            }
            if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (composer.changed(userScrollEnabled)) 1048576 else 524288)
            }
            if ((changed and 0xc00000) == 0) {
                dirty = dirty or (if (composer.changed(overscroll)) 8388608 else 4194304)
            }
            if ((changed and 0x6000000) == 0) {
                dirty = dirty or (if (composer.changed(0)) 67108864 else 33554432)
            }
            if ((changed and 0x30000000) == 0) {
                dirty = dirty or (if (composer.changed(itemSpacing)) 536870912 else 268435456)
            }
            var dirty1: Int = if ((changed1 and 6) == 0) {
                changed1 or (if (composer.changed(pageSize)) 4 else 2)
            } else {
                changed1
            }
            if ((changed1 and 0x30) == 0) {
                dirty1 = dirty1 or (if (composer.changedInstance(connection)) 32 else 16)
            }
            if ((changed1 and 0x180) == 0) {
                dirty1 = dirty1 or (if (composer.changedInstance(null)) 256 else 128)
            }
            if ((changed1 and 0xc00) == 0) {
                dirty1 = dirty1 or (if (composer.changed(alignment)) 2048 else 1024)
            }
            if ((changed1 and 0x6000) == 0) {
                dirty1 = dirty1 or (if (composer.changed(verticalAlignment)) 16384 else 8192)
            }
            if ((changed1 and 0x30000) == 0) {
                dirty1 = dirty1 or (if (composer.changed(snapPosition)) 131072 else 65536)
            }
            val dirty2 = if ((changed1 and 0x180000) == 0) {
                dirty1 or (if (composer.changedInstance(content)) 1048576 else 524288)
            } else {
                dirty1
            }
            // The body runs unless every slot reports unchanged. shouldExecute also receives bit
            // 0, and the two masks test the unchanged markers of all slots in dirty and dirty2.
            if (composer.shouldExecute((dirty and 0x12492493) != 306783378 || (0x92493 and dirty2) != 599186, dirty and 1)) {
                // The pager itself: Compose's horizontal pager over the given state and page content.
                bridge(composer, 0) {
                    HorizontalPager(
                        state, modifier, contentPadding, pageSize, 0, itemSpacing.dp, verticalAlignment, flingPolicy,
                        userScrollEnabled, false, null, connection, snapPosition, overscroll, content,
                    )
                }
            } else {
                // Nothing changed, so the whole group is skipped and the previous layout stays.
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                // The restarter keeps every argument and both original flag words.
                restartScope.updateBlock = ListRestarter(
                    modifier, state, contentPadding, flingPolicy, userScrollEnabled, overscroll, itemSpacing, pageSize,
                    connection, verticalAlignment, snapPosition, content, changed, changed1,
                )
            }
        }

        // Profile page: an avatar showing the first letter of the name, the name or a guest label,
        // a status line, rows for coins and settings, and a login or logout button depending on
        // whether displayName is set.
        @JvmStatic
        fun profileScreen(
            ui: UiState,
            onOpenSettings: Function0<*>,
            onOpenCoins: Function0<*>,
            onOpenLogin: Function0<*>,
            viewModel: AppViewModel,
            composer: Composer,
            changed: Int,
        ) {
            composer.startRestartGroup(1937375229)
            val dirty = changed or (if (composer.changedInstance(ui)) 4 else 2) or (if (composer.changedInstance(onOpenSettings)) 32 else 16) or
                (if (composer.changedInstance(onOpenCoins)) 256 else 128) or
                (if (composer.changedInstance(onOpenLogin)) 2048 else 1024) or (if (composer.changedInstance(viewModel)) 16384 else 8192)
            // Five arguments fill slots at 4/2, 32/16, 256/128, 2048/1024 and 16384/8192. 0x2493
            // matching 9362 means bit 0 is clear and all five are unchanged.
            if ((dirty and 0x2493) == 9362 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val displayName = ui.account.displayName
                val fill: Modifier = Modifier.fillMaxSize()
                val padding = 16f
                val rootModifier = fill.padding(padding.dp)
                val top: Arrangement.Vertical = Arrangement.Top
                val start: Alignment.Horizontal = Alignment.Start
                val columnPolicy: MeasurePolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
                val columnHash = composer.compoundKeyHash
                val columnLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val columnModifier = UiHelpers.materializeModifier(composer, rootModifier)
                val factory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setPolicy: NodeSetter = ComposeUiNode.SetMeasurePolicy
                ComposeKit.updateNode(columnPolicy, setPolicy, composer)
                val setLocals: NodeSetter = ComposeUiNode.SetResolvedCompositionLocals
                ComposeKit.updateNode(columnLocals, setLocals, composer)
                val setHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != columnHash) {
                    ComposeSupport.applyCompositeKeyHash(columnHash, composer, columnHash, setHash)
                }
                val setModifier: NodeSetter = ComposeUiNode.SetModifier
                ComposeKit.updateNode(columnModifier, setModifier, composer)
                val centerVertically: Alignment.Vertical = Alignment.CenterVertically
                val rowStart: Arrangement.Horizontal = Arrangement.Start
                val headerPolicy: MeasurePolicy = Rows.rowMeasurePolicy(rowStart, centerVertically, composer, 48)
                val headerHash = composer.compoundKeyHash
                val headerLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val plain = Modifier
                val headerModifier = UiHelpers.materializeModifier(composer, plain)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(headerPolicy, setPolicy, composer)
                ComposeKit.updateNode(headerLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != headerHash) {
                    ComposeSupport.applyCompositeKeyHash(headerHash, composer, headerHash, setHash)
                }
                ComposeKit.updateNode(headerModifier, setModifier, composer)
                val avatarClip = UiUtils.clip(plain.size(56.dp), CircleShape)
                val surface = Palette.surface
                val shape: Shape = RectangleShape
                val avatarModifier = avatarClip.background(UiColor(surface), shape)
                val avatarPolicy: MeasurePolicy = Boxes.boxMeasurePolicy(Alignment.Center, false)
                val avatarHash = composer.compoundKeyHash
                val avatarLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val avatarMaterialized = UiHelpers.materializeModifier(composer, avatarModifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(avatarPolicy, setPolicy, composer)
                ComposeKit.updateNode(avatarLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != avatarHash) {
                    ComposeSupport.applyCompositeKeyHash(avatarHash, composer, avatarHash, setHash)
                }
                ComposeKit.updateNode(avatarMaterialized, setModifier, composer)
                // A null name shows G; otherwise the first character is shown upper-cased, and an
                // empty name shows nothing.
                val initial = (if (displayName == null) "G" else displayName).take(1).uppercase()
                val accent = Palette.accent
                val typography: CompositionLocal<*> = LocalTypography
                Texts.text(
                    initial, null, accent, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(typography) as Typography).titleLarge, composer, 0, 0, 65530,
                )
                // Closes the avatar box before the name column starts.
                composer.endNode()
                Spacers.spacer(composer, Modifier.width(14.dp))
                val namePolicy: MeasurePolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
                val nameHash = composer.compoundKeyHash
                val nameLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val nameModifier = UiHelpers.materializeModifier(composer, plain)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(namePolicy, setPolicy, composer)
                ComposeKit.updateNode(nameLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != nameHash) {
                    ComposeSupport.applyCompositeKeyHash(nameHash, composer, nameHash, setHash)
                }
                ComposeKit.updateNode(nameModifier, setModifier, composer)
                // The guest string is read inside its own group, because it is used only when
                // displayName is null.
                composer.startReplaceGroup(-1259358366)
                val nameText = if (displayName == null) stringResource(R.string.profile_guest, composer) else displayName
                composer.endReplaceGroup()
                val primary = Palette.textPrimary
                Texts.text(
                    nameText, null, primary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(typography) as Typography).titleMedium, composer, 0, 0, 65530,
                )
                val statusText: String
                // The two status texts use different group keys, so signing in or out replaces the
                // slot instead of reusing it.
                if (displayName == null) {
                    composer.startReplaceGroup(-1259353599)
                    statusText = stringResource(R.string.profile_sign_in_hint, composer)
                } else {
                    composer.startReplaceGroup(-1259351970)
                    statusText = stringResource(R.string.profile_signed_in, composer)
                }
                composer.endReplaceGroup()
                Texts.text(
                    statusText, null, Palette.textSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(typography) as Typography).bodyMedium, composer, 0, 0, 65530,
                )
                // Closes the name column, then the header row.
                composer.endNode()
                composer.endNode()
                val sectionGap = 20f
                Spacers.spacer(composer, plain.height(sectionGap.dp))
                // The coins row is clipped to a rounded shape of the same 16 used for padding and
                // built with the scheme's surfaceVariant colour; onOpenCoins is carried in the
                // same modifier chain.
                val coinsClip = UiUtils.clip(plain.fillMaxWidth(1.0f), Shapes.rounded(padding))
                val colorScheme: CompositionLocal<*> = LocalColorScheme
                val coinsModifier = coinsClip.background((composer.consume(colorScheme) as ColorScheme).surfaceVariant, shape).clickable(onClick = onOpenCoins as () -> Unit).padding(padding.dp)
                val coinsPolicy: MeasurePolicy = Rows.rowMeasurePolicy(rowStart, centerVertically, composer, 48)
                val coinsHash = composer.compoundKeyHash
                val coinsLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val coinsMaterialized = UiHelpers.materializeModifier(composer, coinsModifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(coinsPolicy, setPolicy, composer)
                ComposeKit.updateNode(coinsLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != coinsHash) {
                    ComposeSupport.applyCompositeKeyHash(coinsHash, composer, coinsHash, setHash)
                }
                ComposeKit.updateNode(coinsMaterialized, setModifier, composer)
                val coinsLabel = stringResource(R.string.profile_coins, composer)
                val rowScope: RowScope = RowScopeInstance
                // The label gets a weighted modifier from RowScopeImpl; the balance text gets
                // none.
                Texts.text(
                    coinsLabel, RowScopeImpl.weighted(rowScope, plain), primary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composer, 0, 0, 131064,
                )
                // The balance string is formatted with account.coins as its only argument.
                Texts.text(
                    formattedStringResource(R.string.coins_balance, arrayOf(ui.account.coins), composer), null, accent,
                    0L, null, 0L, null, 0L, 0, false, 0,
                    0, null, composer, 0, 0, 131066,
                )
                composer.endNode()
                Spacers.spacer(composer, plain.height(12.dp))
                val settingsModifier = UiUtils.clip(plain.fillMaxWidth(1.0f), Shapes.rounded(padding)).background((composer.consume(colorScheme) as ColorScheme).surfaceVariant, shape).clickable(onClick = onOpenSettings as () -> Unit).padding(padding.dp)
                val settingsPolicy: MeasurePolicy = Rows.rowMeasurePolicy(rowStart, centerVertically, composer, 48)
                val settingsHash = composer.compoundKeyHash
                val settingsLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val settingsMaterialized = UiHelpers.materializeModifier(composer, settingsModifier)
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(settingsPolicy, setPolicy, composer)
                ComposeKit.updateNode(settingsLocals, setLocals, composer)
                if (composer.inserting || composer.rememberedValue() != settingsHash) {
                    ComposeSupport.applyCompositeKeyHash(settingsHash, composer, settingsHash, setHash)
                }
                ComposeKit.updateNode(settingsMaterialized, setModifier, composer)
                Texts.text(
                    stringResource(R.string.profile_settings, composer), RowScopeImpl.weighted(rowScope, plain), primary, 0L,
                    null, 0L, null, 0L, 0, false, 0, 0, null,
                    composer, 0, 0, 131064,
                )
                composer.endNode()
                Spacers.spacer(composer, plain.height(sectionGap.dp))
                // A signed-out user gets a login button bound to onOpenLogin. Its flags are
                // onOpenLogin's slot, moved from bits 10 to 12 down to bits 4 to 6 by shr 6, plus
                // 0x180.
                if (displayName == null) {
                    composer.startReplaceGroup(-1647343986)
                    UiKit.primaryButton(
                        stringResource(R.string.profile_login, composer), onOpenLogin,
                        plain.fillMaxWidth(1.0f), false,
                        composer, (dirty shr 6 and 0x70) or 0x180, 8,
                    )
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-1647212825)
                    val logoutLabel = stringResource(R.string.profile_logout, composer)
                    composer.startReplaceGroup(639602983)
                    // The logout reference is rebuilt when viewModel's slot is marked changed or
                    // when changedInstance reports a new instance.
                    val logoutChanged = if ((dirty and 0xe000) != 16384 && !composer.changedInstance(viewModel)) 0 else 1
                    var logoutValue = composer.rememberedValue()
                    if (logoutChanged != 0 || logoutValue === Composer.Empty) {
                        // A reference to viewModel.logout, built from name and descriptor, is
                        // remembered and passed to the button as a function with no arguments.
                        val reference = FunctionRef0(0, viewModel, AppViewModel::class.java, "logout", "logout()V", 0, 7)
                        composer.updateRememberedValue(reference)
                        logoutValue = reference
                    }
                    val logout = logoutValue as KFunction<*>
                    composer.endReplaceGroup()
                    UiKit.primaryButton(
                        logoutLabel, logout as Function0<*>, plain.fillMaxWidth(1.0f), false,
                        composer, 384, 8,
                    )
                    composer.endReplaceGroup()
                }
                // Closes the outer column.
                composer.endNode()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = ProfileRestarter(ui, onOpenSettings, onOpenCoins, onOpenLogin, viewModel, changed)
            }
        }

        // Home screen. Until the account is initialized it shows a splash with a retry action.
        // After that it composes a pager-based scaffold and, after it in the same box, the
        // cold-open overlay for a pending video. A launched effect keyed on the loading flags
        // drives the pending-video and cold-open states, and a second effect keyed on the
        // overlay's visibility runs a block that holds onDismiss.
        @JvmStatic
        fun homeScreen(
            ui: UiState,
            viewModel: AppViewModel,
            onOpenDetail: Function1<*, *>,
            onOpenPlayer: Function2<*, *, *>,
            onOpenSettings: Function0<*>,
            onOpenCoins: Function0<*>,
            onOpenLogin: Function0<*>,
            composer: Composer,
            changed: Int,
        ) {
            composer.startRestartGroup(-385820036)
            var dirty: Int
            // Bit 3 of changed selects how ui is compared: changed when the bit is clear,
            // changedInstance when it is set. viewModel uses bit 6 the same way.
            if ((changed and 6) == 0) {
                dirty = (
                    if (if ((changed and 8) == 0) composer.changed(ui) else composer.changedInstance(ui)) 4 else 2
                    ) or changed
            } else {
                dirty = changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or
                    (if (if ((changed and 0x40) == 0) composer.changed(viewModel) else composer.changedInstance(viewModel)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changedInstance(onOpenDetail)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onOpenPlayer)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.changedInstance(onOpenSettings)) 16384 else 8192)
            }
            if ((0x30000 and changed) == 0) {
                dirty = dirty or (if (composer.changedInstance(onOpenCoins)) 131072 else 65536)
            }
            val dirty2 = if ((0x180000 and changed) == 0) {
                dirty or (if (composer.changedInstance(onOpenLogin)) 1048576 else 524288)
            } else {
                dirty
            }
            // Seven slots. 0x92493 keeps bit 0 and the seven unchanged markers, and 599186 is
            // those markers alone, so skipping requires all seven arguments to be unchanged.
            if ((0x92493 and dirty2) == 599186 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // This replace group is opened before the initialized check so that both paths
                // close it: the splash path inside its branch, the main path right after it.
                composer.startReplaceGroup(-300713579)
                val account = ui.account
                val videos: Iterable<*> = ui.videos
                val initialized = account.initialized
                val empty: Any = Composer.Empty
                if (!initialized) {
                    // Not ready yet: show the splash with a few covers and a retry action
                    composer.startReplaceGroup(-300711717)
                    // The retry action is rebuilt when viewModel's slot is marked changed, or when
                    // bit 6 is set and changedInstance reports a new viewModel.
                    val retryChanged = if ((dirty2 and 0x70) != 32 && ((dirty2 and 0x40) == 0 || !composer.changedInstance(viewModel))) 0 else 1
                    var retryValue = composer.rememberedValue()
                    if (retryChanged != 0 || retryValue === empty) {
                        retryValue = ViewModelAction(viewModel, 2)
                        composer.updateRememberedValue(retryValue)
                    }
                    val onRetry = retryValue as Function0<*>
                    composer.endReplaceGroup()
                    // At most nine videos are considered, and only those with a cover URL for en
                    // contribute; the splash receives the URLs in catalog order.
                    val firstVideos = videos.take(9)
                    val covers = ArrayList<Any?>()
                    for (video in firstVideos) {
                        val url = ContentKit.coverUrl(video as VideoItem, "en")
                        if (url != null) {
                            covers.add(url)
                        }
                    }
                    Splash.splashScreen(onRetry, covers, composer, 0)
                    composer.endReplaceGroup()
                    // This path returns early, so it ends the restart group and registers the
                    // restarter itself. The restarter's last argument is 0 here and 1 at the
                    // normal end.
                    val restartScope = composer.endRestartGroup()
                    if (restartScope != null) {
                        restartScope.updateBlock = HomeRestarter(
                            ui, viewModel, onOpenDetail, onOpenPlayer, onOpenSettings, onOpenCoins, onOpenLogin, changed, 0,
                        )
                        return
                    }
                    return
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-300705410)
                // The pager's page count comes from a factory that is remembered once.
                var pageCountValue = composer.rememberedValue()
                if (pageCountValue === empty) {
                    pageCountValue = IndexedFactory(13)
                    composer.updateRememberedValue(pageCountValue)
                }
                val pageCount = pageCountValue as Function0<*>
                composer.endReplaceGroup()
                val pager: PagerState = PagerKit.rememberPager(pageCount, composer)
                var scopeValue = composer.rememberedValue()
                if (scopeValue === empty) {
                    scopeValue = Effects.createCompositionScope(EmptyCoroutineContext, composer)
                    composer.updateRememberedValue(scopeValue)
                }
                val coroutineScope = scopeValue as CoroutineScope
                composer.startReplaceGroup(-300702590)
                // The language is read from Locale.getDefault once and remembered, so a later
                // change of the default locale is not seen while this slot lives.
                var languageValue = composer.rememberedValue()
                if (languageValue === empty) {
                    languageValue = Locale.getDefault().language
                    composer.updateRememberedValue(languageValue)
                }
                val language = languageValue as String
                composer.endReplaceGroup()
                val pendingIdKeys = arrayOfNulls<Any>(0)
                composer.startReplaceGroup(-300699942)
                var idFactory = composer.rememberedValue()
                if (idFactory === empty) {
                    idFactory = IndexedFactory(14)
                    composer.updateRememberedValue(idFactory)
                }
                val idInitial = idFactory as Function0<*>
                composer.endReplaceGroup()
                // Four saveable states follow, each seeded by its own remembered IndexedFactory
                // (14 to 17): the pending video id, the pending episode, the cold-open visibility
                // and a handled flag.
                val pendingIdState = ComposeKit.rememberSaveable(pendingIdKeys, null, idInitial, composer, 3072, 6) as MutableState<Any?>
                val pendingEpisodeKeys = arrayOfNulls<Any>(0)
                composer.startReplaceGroup(-300697394)
                var episodeFactory = composer.rememberedValue()
                if (episodeFactory === empty) {
                    episodeFactory = IndexedFactory(15)
                    composer.updateRememberedValue(episodeFactory)
                }
                val episodeInitial = episodeFactory as Function0<*>
                composer.endReplaceGroup()
                val pendingEpisodeState = ComposeKit.rememberSaveable(pendingEpisodeKeys, null, episodeInitial, composer, 3072, 6) as MutableState<Any?>
                val coldOpenKeys = arrayOfNulls<Any>(0)
                composer.startReplaceGroup(-300695438)
                var coldOpenFactory = composer.rememberedValue()
                if (coldOpenFactory === empty) {
                    coldOpenFactory = IndexedFactory(16)
                    composer.updateRememberedValue(coldOpenFactory)
                }
                val coldOpenInitial = coldOpenFactory as Function0<*>
                composer.endReplaceGroup()
                val coldOpenState = ComposeKit.rememberSaveable(coldOpenKeys, null, coldOpenInitial, composer, 3072, 6) as MutableState<Any?>
                val handledKeys = arrayOfNulls<Any>(0)
                composer.startReplaceGroup(-300693134)
                var handledFactory = composer.rememberedValue()
                if (handledFactory === empty) {
                    handledFactory = IndexedFactory(17)
                    composer.updateRememberedValue(handledFactory)
                }
                val handledInitial = handledFactory as Function0<*>
                composer.endReplaceGroup()
                val handledState = ComposeKit.rememberSaveable(handledKeys, null, handledInitial, composer, 3072, 6) as MutableState<Any?>
                val catalogLoaded: Boolean? = ui.catalogLoaded
                val historyLoaded: Boolean? = ui.historyLoaded
                val accountReady: Boolean? = ui.account.initialized
                composer.startReplaceGroup(-300686811)
                // The effect block captures ui, viewModel, onOpenPlayer and the four states, so it
                // is rebuilt when any of them is marked or found changed.
                val uiChanged = ((dirty2 and 0xe) == 4 || ((dirty2 and 8) != 0 && composer.changedInstance(ui))) or composer.changed(handledState)
                val viewModelBits = dirty2 and 0x70
                val viewModelChanged = viewModelBits == 32 || ((dirty2 and 0x40) != 0 && composer.changedInstance(viewModel))
                val playerBits = dirty2 and 0x1c00
                val effectChanged = viewModelChanged or uiChanged or (playerBits == 2048) or composer.changed(pendingIdState) or
                    composer.changed(pendingEpisodeState) or composer.changed(coldOpenState)
                var effectValue = composer.rememberedValue()
                if (effectChanged || effectValue === empty) {
                    effectValue = HomeEffectTask(
                        ui, viewModel, onOpenPlayer, handledState, pendingIdState, pendingEpisodeState, coldOpenState, null,
                    )
                    composer.updateRememberedValue(effectValue)
                }
                val effectBlock = effectValue as Function2<*, *, *>
                composer.endReplaceGroup()
                // The three nullable booleans are the effect's keys.
                Effects.launchedEffect3(catalogLoaded, historyLoaded, accountReady, effectBlock, composer)
                composer.startReplaceGroup(-300671356)
                val dismissChanged = composer.changed(coldOpenState) or
                    (viewModelBits == 32 || ((dirty2 and 0x40) != 0 && composer.changedInstance(viewModel))) or
                    composer.changed(pendingIdState) or (playerBits == 2048) or composer.changed(pendingEpisodeState)
                var dismissValue = composer.rememberedValue()
                val pendingId: State<Any?> = pendingIdState
                val coldOpen: State<Any?> = coldOpenState
                // The dismiss callback captures viewModel, the cold-open, pending-id and
                // pending-episode states, and onOpenPlayer, and is rebuilt when any of them
                // changes.
                if (dismissChanged || dismissValue === empty) {
                    val dismiss = ColdOpenDismiss(viewModel, coldOpenState, pendingIdState, onOpenPlayer, pendingEpisodeState)
                    composer.updateRememberedValue(dismiss)
                    dismissValue = dismiss
                }
                val onDismiss = dismissValue as Function0<*>
                composer.endReplaceGroup()
                // The value read here is the key of the timer effect below, so showing or hiding
                // the overlay restarts that effect.
                val coldOpenVisible = coldOpen.value as Boolean
                composer.startReplaceGroup(-300664147)
                val timerChanged = composer.changed(coldOpen) or composer.changed(onDismiss)
                var timerValue = composer.rememberedValue()
                if (timerChanged || timerValue === empty) {
                    timerValue = SuspendBlock(onDismiss, coldOpen, null, 27)
                    composer.updateRememberedValue(timerValue)
                }
                val timerBlock = timerValue as Function2<*, *, *>
                composer.endReplaceGroup()
                Effects.launchedEffect(coldOpenVisible, timerBlock, composer)
                val fill: Modifier = Modifier.fillMaxSize()
                val boxPolicy: MeasurePolicy = Boxes.boxMeasurePolicy(Alignment.TopStart, false)
                val boxHash = composer.compoundKeyHash
                val boxLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val boxModifier = UiHelpers.materializeModifier(composer, fill)
                val factory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(boxPolicy, ComposeUiNode.SetMeasurePolicy, composer)
                ComposeKit.updateNode(boxLocals, ComposeUiNode.SetResolvedCompositionLocals, composer)
                val setHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != boxHash) {
                    ComposeSupport.applyCompositeKeyHash(boxHash, composer, boxHash, setHash)
                }
                ComposeKit.updateNode(boxModifier, ComposeUiNode.SetModifier, composer)
                val background = composer.consume(LocalColorScheme).background
                // The scaffold receives a top bar and a pager body as composable lambdas keyed by
                // fixed integers; the body gets every callback and the remembered language.
                Scaffolds.scaffold(
                    null, null, ContentKit.composableLambda(529056913, TopBarContent(1, pager, coroutineScope), composer), null, null,
                    0, background, 0L, null,
                    ContentKit.composableLambda(
                        105706247,
                        HomePagerContent(ui, viewModel, pager, language, onOpenDetail, onOpenPlayer, onOpenSettings, onOpenCoins, onOpenLogin),
                        composer,
                    ),
                    composer,
                    805306752,
                )
                composer.startReplaceGroup(-532728805)
                // The overlay appears only while the cold-open flag is true and the pending id
                // matches a video; otherwise nothing is composed in its group.
                if (coldOpen.value as Boolean) {
                    val video = videos.firstOrNull { (it as VideoItem).id == pendingId.value as String? } as VideoItem?
                    if (video != null) {
                        coldOpenOverlay(video, language, onDismiss, composer, 8)
                    }
                }
                composer.endReplaceGroup()
                // Closes the root box node.
                composer.endNode()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = HomeRestarter(
                    ui, viewModel, onOpenDetail, onOpenPlayer, onOpenSettings, onOpenCoins, onOpenLogin, changed, 1,
                )
            }
        }

        // Search page: a query field above one of four bodies. A blank query with no recent
        // queries shows an empty state, a blank query with recent queries shows the recent list, a
        // query with no matches shows a no-result state, and otherwise the matching videos are
        // listed. Results are recomputed only when the query or the video list changes. Recent
        // queries live in plain remembered state and are handed to the result list content.
        @JvmStatic
        fun searchScreen(ui: UiState, language: String, onOpenDetail: Function1<*, *>, composer: Composer, changed: Int) {
            composer.startRestartGroup(-1144431613)
            val dirty = changed or (if (composer.changedInstance(ui)) 4 else 2) or (if (composer.changed(language)) 32 else 16) or
                (if (composer.changedInstance(onOpenDetail)) 256 else 128)
            // Same three-slot skip rule as coldOpenOverlay, here for ui, language and
            // onOpenDetail.
            if ((dirty and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val saveKeys = arrayOfNulls<Any>(0)
                composer.startReplaceGroup(963528664)
                var queryFactory = composer.rememberedValue()
                val empty: Any = Composer.Empty
                if (queryFactory === empty) {
                    queryFactory = IndexedFactory(11)
                    composer.updateRememberedValue(queryFactory)
                }
                val queryInitial = queryFactory as Function0<*>
                composer.endReplaceGroup()
                // The query is a saveable string seeded by IndexedFactory(11).
                val queryState = ComposeKit.rememberSaveable(saveKeys, null, queryInitial, composer, 3072, 6) as MutableState<Any?>
                composer.startReplaceGroup(963529935)
                var recentValue = composer.rememberedValue()
                if (recentValue === empty) {
                    // Recent queries start as an empty list held in remembered state, not in
                    // saveable state.
                    recentValue = mutableStateOf(emptyList<Any?>())
                    composer.updateRememberedValue(recentValue)
                }
                val recentState = recentValue as MutableState<Any?>
                composer.endReplaceGroup()
                val query = queryState.value as String
                val videos: List<*> = ui.videos
                composer.startReplaceGroup(963532214)
                // Results are keyed on the query text and the video list, so they are reused while
                // both compare equal.
                val resultsChanged = composer.changed(query) or composer.changed(videos)
                var resultsValue = composer.rememberedValue()
                if (resultsChanged || resultsValue === empty) {
                    // A blank query, including one made only of spaces, gives no results without
                    // scanning the catalog.
                    if ((queryState.value as String).isBlank()) {
                        resultsValue = emptyList<Any?>()
                    } else {
                        val matches = ArrayList<Any?>()
                        resultsValue = matches
                        // Match by title, then by tag, then by description
                        for (video in ui.videos) {
                            val item = video
                            val currentQuery = queryState.value as String
                            // A video is added when its localized title, any of its tags, or its
                            // localized description contains the query, ignoring case, tested in
                            // that order; the first hit adds it.
                            if (ContentKit.localizedText(language, item.titles).contains(currentQuery, ignoreCase = true) ||
                                item.tags.any { it.contains(queryState.value as String, ignoreCase = true) } ||
                                ContentKit.localizedText(language, item.descriptions).contains(queryState.value as String, ignoreCase = true)
                            ) {
                                matches.add(video)
                            }
                        }
                    }
                    composer.updateRememberedValue(resultsValue)
                }
                val results = resultsValue as List<*>
                composer.endReplaceGroup()
                val fill: Modifier = Modifier.fillMaxSize()
                val top: Arrangement.Vertical = Arrangement.Top
                val start: Alignment.Horizontal = Alignment.Start
                val columnPolicy: MeasurePolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
                val columnHash = composer.compoundKeyHash
                val columnLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val columnModifier = UiHelpers.materializeModifier(composer, fill)
                val factory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setPolicy: NodeSetter = ComposeUiNode.SetMeasurePolicy
                ComposeKit.updateNode(columnPolicy, setPolicy, composer)
                val setLocals: NodeSetter = ComposeUiNode.SetResolvedCompositionLocals
                ComposeKit.updateNode(columnLocals, setLocals, composer)
                val setHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != columnHash) {
                    ComposeSupport.applyCompositeKeyHash(columnHash, composer, columnHash, setHash)
                }
                val setModifier: NodeSetter = ComposeUiNode.SetModifier
                ComposeKit.updateNode(columnModifier, setModifier, composer)
                val fieldValue = queryState.value as String
                val plain = Modifier
                val fieldWidth = plain.fillMaxWidth(1.0f)
                val padding = 16f
                val fieldModifier = fieldWidth.padding(padding.dp).testTag("search_field")
                val surface = Palette.surface
                val transparent = Color.transparent
                val primary = Palette.textPrimary
                val unspecified = Color.unspecified
                val scheme = composer.consume(LocalColorScheme)
                // The default field colours are built once per colour scheme and cached on it, so
                // later compositions reuse them.
                var defaults: FieldColors? = scheme.cachedFieldColors
                composer.startReplaceGroup(27085453)
                if (defaults == null) {
                    defaults = FieldColors(
                        ThemeKit.colorFor(scheme, 18), ThemeKit.colorFor(scheme, 18), Color.withAlpha(ThemeKit.colorFor(scheme, 18), 0.38f),
                        ThemeKit.colorFor(scheme, 18), ThemeKit.colorFor(scheme, 39),
                        ThemeKit.colorFor(scheme, 39), ThemeKit.colorFor(scheme, 39), ThemeKit.colorFor(scheme, 39), ThemeKit.colorFor(scheme, 26),
                        ThemeKit.colorFor(scheme, 2), composer.consume(LocalTextSelectionColors),
                        ThemeKit.colorFor(scheme, 26), ThemeKit.colorFor(scheme, 19), Color.withAlpha(ThemeKit.colorFor(scheme, 18), 0.38f),
                        ThemeKit.colorFor(scheme, 2), ThemeKit.colorFor(scheme, 19),
                        ThemeKit.colorFor(scheme, 19), Color.withAlpha(ThemeKit.colorFor(scheme, 18), 0.38f), ThemeKit.colorFor(scheme, 19),
                        ThemeKit.colorFor(scheme, 19), ThemeKit.colorFor(scheme, 19),
                        Color.withAlpha(ThemeKit.colorFor(scheme, 18), 0.38f), ThemeKit.colorFor(scheme, 2), ThemeKit.colorFor(scheme, 26),
                        ThemeKit.colorFor(scheme, 19),
                        Color.withAlpha(ThemeKit.colorFor(scheme, 18), 0.38f), ThemeKit.colorFor(scheme, 2), ThemeKit.colorFor(scheme, 19),
                        ThemeKit.colorFor(scheme, 19),
                        Color.withAlpha(ThemeKit.colorFor(scheme, 18), 0.38f), ThemeKit.colorFor(scheme, 19), ThemeKit.colorFor(scheme, 19),
                        ThemeKit.colorFor(scheme, 19),
                        Color.withAlpha(ThemeKit.colorFor(scheme, 18), 0.38f), ThemeKit.colorFor(scheme, 2), ThemeKit.colorFor(scheme, 19),
                        ThemeKit.colorFor(scheme, 19),
                        Color.withAlpha(ThemeKit.colorFor(scheme, 19), 0.38f), ThemeKit.colorFor(scheme, 19), ThemeKit.colorFor(scheme, 19),
                        ThemeKit.colorFor(scheme, 19),
                        Color.withAlpha(ThemeKit.colorFor(scheme, 19), 0.38f), ThemeKit.colorFor(scheme, 19),
                    )
                    scheme.cachedFieldColors = defaults
                }
                composer.endReplaceGroup()
                // 16 is the packed value of an unspecified color
                val focusedText = if (primary != unspecified) primary else defaults.focusedTextColor
                val unfocusedText = if (primary != unspecified) primary else defaults.unfocusedTextColor
                // unspecifiedOrder is a three-way comparison with 16 that is only used as
                // not-equal. Every remaining slot takes Color.unspecified when it differs from
                // 16 and the cached default when it equals 16.
                val unspecifiedOrder = if (unspecified < 16L) -1 else if (unspecified == 16L) 0 else 1
                val disabledText = if (unspecifiedOrder != 0) unspecified else defaults.disabledTextColor
                val errorText = if (unspecifiedOrder != 0) unspecified else defaults.errorTextColor
                val focusedContainer = if (surface != unspecified) surface else defaults.focusedContainerColor
                val unfocusedContainer = if (surface != unspecified) surface else defaults.unfocusedContainerColor
                val disabledContainer = if (unspecifiedOrder != 0) unspecified else defaults.disabledContainerColor
                val errorContainer = if (unspecifiedOrder != 0) unspecified else defaults.errorContainerColor
                val cursor = if (unspecifiedOrder != 0) unspecified else defaults.cursorColor
                val errorCursor = if (unspecifiedOrder != 0) unspecified else defaults.errorCursorColor
                val selectionColors = defaults.selectionColors
                val focusedIndicator: Long
                if (transparent != unspecified) {
                    focusedIndicator = transparent
                } else {
                    focusedIndicator = defaults.focusedIndicatorColor
                }
                val unfocusedIndicator = if (transparent != unspecified) transparent else defaults.unfocusedIndicatorColor
                val disabledIndicator = if (unspecifiedOrder != 0) unspecified else defaults.disabledIndicatorColor
                val errorIndicator = if (unspecifiedOrder != 0) unspecified else defaults.errorIndicatorColor
                val focusedLeadingIcon = if (unspecifiedOrder != 0) unspecified else defaults.focusedLeadingIconColor
                val unfocusedLeadingIcon = if (unspecifiedOrder != 0) unspecified else defaults.unfocusedLeadingIconColor
                val disabledLeadingIcon = if (unspecifiedOrder != 0) unspecified else defaults.disabledLeadingIconColor
                val errorLeadingIcon = if (unspecifiedOrder != 0) unspecified else defaults.errorLeadingIconColor
                val focusedTrailingIcon = if (unspecifiedOrder != 0) unspecified else defaults.focusedTrailingIconColor
                val unfocusedTrailingIcon = if (unspecifiedOrder != 0) unspecified else defaults.unfocusedTrailingIconColor
                val disabledTrailingIcon = if (unspecifiedOrder != 0) unspecified else defaults.disabledTrailingIconColor
                val errorTrailingIcon = if (unspecifiedOrder != 0) unspecified else defaults.errorTrailingIconColor
                val focusedLabel = if (unspecifiedOrder != 0) unspecified else defaults.focusedLabelColor
                val unfocusedLabel = if (unspecifiedOrder != 0) unspecified else defaults.unfocusedLabelColor
                val disabledLabel = if (unspecifiedOrder != 0) unspecified else defaults.disabledLabelColor
                val errorLabel = if (unspecifiedOrder != 0) unspecified else defaults.errorLabelColor
                val focusedPlaceholder = if (unspecifiedOrder != 0) unspecified else defaults.focusedPlaceholderColor
                val unfocusedPlaceholder = if (unspecifiedOrder != 0) unspecified else defaults.unfocusedPlaceholderColor
                val disabledPlaceholder = if (unspecifiedOrder != 0) unspecified else defaults.disabledPlaceholderColor
                val errorPlaceholder = if (unspecifiedOrder != 0) unspecified else defaults.errorPlaceholderColor
                val focusedSupporting = if (unspecifiedOrder != 0) unspecified else defaults.focusedSupportingTextColor
                val unfocusedSupporting = if (unspecifiedOrder != 0) unspecified else defaults.unfocusedSupportingTextColor
                val disabledSupporting = if (unspecifiedOrder != 0) unspecified else defaults.disabledSupportingTextColor
                val errorSupporting = if (unspecifiedOrder != 0) unspecified else defaults.errorSupportingTextColor
                val focusedPrefix = if (unspecifiedOrder != 0) unspecified else defaults.focusedPrefixColor
                val unfocusedPrefix = if (unspecifiedOrder != 0) unspecified else defaults.unfocusedPrefixColor
                val disabledPrefix = if (unspecifiedOrder != 0) unspecified else defaults.disabledPrefixColor
                val errorPrefix = if (unspecifiedOrder != 0) unspecified else defaults.errorPrefixColor
                val focusedSuffix = if (unspecifiedOrder != 0) unspecified else defaults.focusedSuffixColor
                val unfocusedSuffix = if (unspecifiedOrder != 0) unspecified else defaults.unfocusedSuffixColor
                val disabledSuffix = if (unspecifiedOrder != 0) unspecified else defaults.disabledSuffixColor
                val errorSuffix = if (unspecifiedOrder != 0) unspecified else defaults.errorSuffixColor
                val fieldColors = FieldColors(
                    focusedText, unfocusedText, disabledText, errorText, focusedContainer, unfocusedContainer,
                    disabledContainer, errorContainer, cursor, errorCursor, selectionColors, focusedIndicator,
                    unfocusedIndicator, disabledIndicator, errorIndicator, focusedLeadingIcon, unfocusedLeadingIcon,
                    disabledLeadingIcon, errorLeadingIcon, focusedTrailingIcon, unfocusedTrailingIcon,
                    disabledTrailingIcon, errorTrailingIcon, focusedLabel, unfocusedLabel, disabledLabel, errorLabel,
                    focusedPlaceholder, unfocusedPlaceholder, disabledPlaceholder, errorPlaceholder, focusedSupporting,
                    unfocusedSupporting, disabledSupporting, errorSupporting, focusedPrefix, unfocusedPrefix,
                    disabledPrefix, errorPrefix, focusedSuffix, unfocusedSuffix, disabledSuffix, errorSuffix,
                )
                val fieldShape: RoundedCornerShape = Shapes.rounded(14f)
                composer.startReplaceGroup(-499099185)
                // The change handler is a BoundSetter over the query state and is rebuilt only
                // when that holder changes.
                val queryChanged = composer.changed(queryState)
                var onChangeValue = composer.rememberedValue()
                if (queryChanged || onChangeValue === empty) {
                    onChangeValue = BoundSetter(15, queryState)
                    composer.updateRememberedValue(onChangeValue)
                }
                val onQueryChange = onChangeValue as Function1<*, *>
                composer.endReplaceGroup()
                TextFields.outlinedField(
                    fieldValue, onQueryChange, fieldModifier, false, null, ScreenSlotLambda.searchHintContent, null, null, null, true,
                    0, 0, fieldShape, fieldColors, composer, 12583296,
                )
                // A blank query with no recent queries shows the generic empty state; a blank
                // query with recent queries shows them instead.
                if ((queryState.value as String).isBlank() && (recentState.value as List<*>).isEmpty()) {
                    composer.startReplaceGroup(-499078895)
                    UiKit.emptyState(
                        stringResource(R.string.search_empty_title, composer), stringResource(R.string.search_empty_body, composer),
                        ComposeKit.searchIcon(), composer, 0,
                    )
                    composer.endReplaceGroup()
                } else if ((queryState.value as String).isBlank()) {
                    composer.startReplaceGroup(-499072189)
                    val recentModifier = plain.padding(padding.dp)
                    val recentPolicy: MeasurePolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
                    val recentHash = composer.compoundKeyHash
                    val recentLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                    val recentMaterialized = UiHelpers.materializeModifier(composer, recentModifier)
                    composer.startNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(recentPolicy, setPolicy, composer)
                    ComposeKit.updateNode(recentLocals, setLocals, composer)
                    if (composer.inserting || composer.rememberedValue() != recentHash) {
                        ComposeSupport.applyCompositeKeyHash(recentHash, composer, recentHash, setHash)
                    }
                    ComposeKit.updateNode(recentMaterialized, setModifier, composer)
                    Texts.text(
                        stringResource(R.string.search_recent, composer), null, Palette.textSecondary, 0L, null, 0L, null, 0L,
                        0, false, 0, 0,
                        composer.consume(LocalTypography).labelMedium, composer, 0, 0, 65530,
                    )
                    composer.startReplaceGroup(-581885996)
                    // Each recent query is shown as text whose modifier carries a BoundAction over
                    // the query state and that string; the action is rebuilt when either one
                    // changes.
                    for (recent in recentState.value as List<*>) {
                        val recentQuery = recent as String
                        val recentColor = Palette.textPrimary
                        val rowWidth = plain.fillMaxWidth(1.0f)
                        composer.startReplaceGroup(-315247249)
                        val recentChanged = composer.changed(queryState) or composer.changed(recentQuery)
                        var pickValue = composer.rememberedValue()
                        if (recentChanged || pickValue === empty) {
                            pickValue = BoundAction(queryState, 8, recentQuery)
                            composer.updateRememberedValue(pickValue)
                        }
                        val onPick = pickValue as Function0<*>
                        composer.endReplaceGroup()
                        Texts.text(
                            recentQuery,
                            rowWidth.clickable(onClick = onPick as () -> Unit).padding(vertical = 10.dp),
                            recentColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                            131064,
                        )
                    }
                    // Closes the per-item group, then the recent column node, then the branch
                    // group.
                    composer.endReplaceGroup()
                    composer.endNode()
                    composer.endReplaceGroup()
                } else if (results.isEmpty()) {
                    composer.startReplaceGroup(-499058154)
                    // The no-result title is formatted with the current query.
                    UiKit.emptyState(
                        formattedStringResource(R.string.search_no_result, arrayOf(queryState.value as String), composer),
                        stringResource(R.string.search_empty_body, composer), ComposeKit.searchIcon(), composer, 0,
                    )
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-499051564)
                    val listPadding = ContentPadding(padding, padding, padding, padding)
                    composer.startReplaceGroup(-499048929)
                    // The result content captures the results, language, query state, onOpenDetail
                    // and recent state, and is rebuilt when any of them changes.
                    val listChanged = composer.changedInstance(results) or ((dirty and 0x70) == 32) or composer.changed(queryState) or
                        ((dirty and 0x380) == 256)
                    var content = composer.rememberedValue()
                    if (listChanged || content === empty) {
                        val resultsContent = SearchResultsContent(results, language, queryState, onOpenDetail, recentState)
                        composer.updateRememberedValue(resultsContent)
                        content = resultsContent
                    }
                    val listContent = content as Function1<*, *>
                    composer.endReplaceGroup()
                    RuntimeKit.lazyColumn(null, null, listPadding, null, null, null, false, null, listContent, composer, 384, 507)
                    composer.endReplaceGroup()
                }
                composer.endNode()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                // searchScreen uses VideoListRestarter with 0 as its last argument.
                restartScope.updateBlock = VideoListRestarter(ui, language, onOpenDetail, changed, 0)
            }
        }

        // Selectable chip drawn with Shapes.rounded(20f). When selected it uses the accent colour
        // and a fixed packed text colour; otherwise it uses surface with secondary text. onClick
        // is carried in the chip's modifier chain.
        @JvmStatic
        fun tabChip(label: String, selected: Boolean, onClick: Function0<*>, composer: Composer, changed: Int) {
            composer.startRestartGroup(258182387)
            val dirty = changed or (if (composer.changed(label)) 4 else 2) or (if (composer.changed(selected)) 32 else 16) or
                (if (composer.changedInstance(onClick)) 256 else 128)
            // Three slots, for label, selected and onClick; skipping requires all three to be
            // unchanged and bit 0 to be clear.
            if ((dirty and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val shape: RoundedCornerShape = Shapes.rounded(20f)
                val chipModifier = UiUtils.clip(Modifier, shape).background(UiColor(if (selected) Palette.accent else Palette.surface), RectangleShape).clickable(onClick = onClick as () -> Unit).padding(horizontal = 14.dp, vertical = 8.dp)
                val boxPolicy: MeasurePolicy = Boxes.boxMeasurePolicy(Alignment.TopStart, false)
                val boxHash = composer.compoundKeyHash
                val boxLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val boxModifier = UiHelpers.materializeModifier(composer, chipModifier)
                val factory: NodeFactory = ComposeUiNode.Constructor
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeKit.updateNode(boxPolicy, ComposeUiNode.SetMeasurePolicy, composer)
                ComposeKit.updateNode(boxLocals, ComposeUiNode.SetResolvedCompositionLocals, composer)
                val setHash: NodeSetter = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != boxHash) {
                    ComposeSupport.applyCompositeKeyHash(boxHash, composer, boxHash, setHash)
                }
                ComposeKit.updateNode(boxModifier, ComposeUiNode.SetModifier, composer)
                // The label's change bits (dirty and 0xe) are forwarded as the text's flags, since
                // the label is the text's first argument.
                Texts.text(
                    label, null, if (selected) UiHelpers.colorFromLong(4279899144L) else Palette.textSecondary, 0L, null, 0L, null,
                    0L, 0, false, 0, 0,
                    composer.consume(LocalTypography).labelLarge, composer, dirty and 0xe, 0, 65530,
                )
                composer.endNode()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                // The restarter reruns with the same three arguments and the original flags.
                restartScope.updateBlock = ChipRestarter(label, selected, onClick, changed)
            }
        }
    }
}
