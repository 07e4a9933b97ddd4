package app.fenleto.tv2

import androidx.media3.common.Metadata
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Consumer
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleParser
import java.nio.ByteBuffer
import java.util.logging.Logger

// Types of the AppUtils2 helpers that decode media, subtitles, fonts and network replies.

// Metadata decoding (decode / decodeBuffer).


fun UiUtils.checkArgument(condition: Boolean) = Assertions.checkArgument(condition)

// Subtitle cues per event-time segment (emitSegment / emitSegments).


fun Subtitle.eventTimeAt(index: Int): Long = getEventTime(index)

fun Subtitle.cuesAt(timeUs: Long): List<Cue> = getCues(timeUs)

fun Subtitle.eventTimeCount(): Int = eventTimeCount

fun Subtitle.nextEventTimeIndex(timeUs: Long): Int = getNextEventTimeIndex(timeUs)

// The emoji metadata root in a font's "meta" table (readMetadata): a flatbuffer table position.

class MetadataList {
    lateinit var bb: ByteBuffer
    var bbPos = 0
    var vtableStart = 0
    var vtableSize = 0
}

// A timed-text style that inherits from the styles chained into it (mergeNodes).

class TextStyleSpec {
    val chained = ArrayList<TextStyleSpec?>()

    fun chain(ancestor: TextStyleSpec?) {
        chained.add(ancestor)
    }
}

// HTTP (parseProtocol) and the HTTP client's task log (logTask).


object TaskScheduler {
    val logger: Logger = Logger.getLogger(TaskScheduler::class.java.name)
}

class QueuedTask(val name: String)

class TaskLane(val name: String)
