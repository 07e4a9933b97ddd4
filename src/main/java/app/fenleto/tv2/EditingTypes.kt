package app.fenleto.tv2

import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.util.packInts
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.ceil
import androidx.compose.ui.geometry.Rect

/** The text of an editor value or of a command (the plain text is `.text`). */

/** Text, selection and composition of a text field; the selection is a packed [TextRangeValue]. */
class EditorValue(
    @JvmField val text: AnnotatedString,
    @JvmField val selection: Long,
    val composition: TextRangeValue?,
)

/** A range of text packed into a Long: start in the high 32 bits, end in the low 32 bits. */
@JvmInline
value class TextRangeValue(val packed: Long) {
    override fun toString(): String = describe(packed)

    companion object {
        fun describe(packed: Long): String = "TextRange(${(packed shr 32).toInt()}, ${packed.toInt()})"

        fun isCollapsed(packed: Long): Boolean = (packed shr 32).toInt() == packed.toInt()

        fun min(packed: Long): Int = minOf((packed shr 32).toInt(), packed.toInt())

        fun max(packed: Long): Int = maxOf((packed shr 32).toInt(), packed.toInt())
    }
}

/** One edit applied to an [EditingState] (commit text, delete, set selection, ...). */
interface TextCommand {
    fun applyTo(state: EditingState)
}

/** The characters being edited. */
class TextBuffer(text: String) {
    private val chars = StringBuilder(text)

    fun length(): Int = chars.length

    fun replace(start: Int, end: Int, text: String) {
        chars.replace(start, end, text)
    }

    override fun toString(): String = chars.toString()
}

/**
 * The buffer a batch of commands edits, with its selection and its composing region (-1 when
 * there is none).
 */
class EditingState(@JvmField val buffer: TextBuffer, var selectionStart: Int, var selectionEnd: Int) {
    var composingStart = -1
    var composingEnd = -1

    /** Replaces the range (either order) by text, puts the cursor after it and ends the composition. */
    fun replace(start: Int, end: Int, text: String) {
        val min = minOf(start, end)
        buffer.replace(min, maxOf(start, end), text)
        selectionStart = min + text.length
        selectionEnd = min + text.length
        composingStart = -1
        composingEnd = -1
    }

    fun setSelection(start: Int, end: Int) {
        selectionStart = start
        selectionEnd = end
    }

    fun composition(): TextRangeValue? =
        if (composingStart != -1) TextRangeValue(packInts(composingStart, composingEnd)) else null
}

/**
 * Lines of the batch error message: the command that failed is marked with " > ", the others are
 * indented alike.
 */
class ElementTransform(
    @JvmField val kind: Int,
    @JvmField val failed: TextCommand?,
    @JvmField val owner: EditCommandApplier,
) : (TextCommand) -> CharSequence {
    override fun invoke(command: TextCommand): CharSequence =
        (if (command === failed) " > " else "   ") + command.toString()
}

typealias FieldValue = EditorValue

typealias TextSpan = TextRangeValue


/** Receives the edit commands of an input session. */
typealias EditHandler = (List<TextCommand>) -> Unit


/** Maps an offset in the original text to the offset in the transformed (displayed) text. */
fun interface OffsetMap {
    fun toTransformed(offset: Int): Int
}

/** The style, density and fonts a text field measures its text with. */
class TextSetup(@JvmField val style: TextStyle, @JvmField val density: Density, @JvmField val fontResolver: FontFamily.Resolver)

object DefaultTextSize {
    /**
     * The size of one line of ten "H"s in the style, with the width in the high 32 bits and the
     * height in the low 32 bits: how big an empty field is.
     */
    fun compute(style: TextStyle, density: Density, fontResolver: FontFamily.Resolver): Long {
        val paragraph = Paragraph("H".repeat(10), style, Constraints(), density, fontResolver, maxLines = 1)
        return packInts(ceil(paragraph.minIntrinsicWidth).toInt(), ceil(paragraph.height).toInt())
    }
}

/** The measured layout of a text: the box of each character and the cursor's rectangle at an offset. */
abstract class LayoutResult(@JvmField val input: LayoutInput) {
    abstract fun boundingBox(offset: Int): Rect

    abstract fun cursorRect(offset: Int): Rect
}

/** What a layout was measured from. */
class LayoutInput(@JvmField val text: LayoutText)

class LayoutText(@JvmField val content: String)

/** Where a text field keeps its latest layout. */
fun interface TextLayoutHolder {
    fun layoutResult(): LayoutProxy?
}

class LayoutProxy(@JvmField val result: LayoutResult?)

/** Maps a position in a layout to the root's coordinates; positions are packed x high, y low. */
fun interface Coordinates {
    fun toRoot(offset: Long): Long
}

/** A text input session: it reports to the platform only while it is its service's current one. */
class InputSession(@JvmField val service: InputService, @JvmField val platformService: PlatformInput)

class InputService {
    @JvmField val currentSession = AtomicReference<InputSession?>(null)
}

/** The platform's input method, told where the focused text is. */
fun interface PlatformInput {
    fun notifyFocusedRect(rect: Rect)
}

/** The blinking cursor: its alpha is 0 while it is off. */
class CursorState(@JvmField val alpha: CursorAlpha)

fun interface CursorAlpha {
    fun current(): Float
}

object CursorDefaults {
    /** The cursor line's width, in dp. */
    const val WIDTH = 2f
}

/** The text input node an input session is started for; every field is set when it starts. */
class InputNode {
    var value: EditorValue? = null
    var options: ImeOptions? = null
    var handler: EditHandler? = null
    var callback: Function1<*, *>? = null
    var styleX: Any? = null
    var styleY: Any? = null
    var resolver: ViewConfiguration? = null
}

/** Holds the node that styles a text field, when there is one. */
class StyleHolder(@JvmField val spec: StyleNode?)

/** The styling node of a text field: its field state (x), its selection manager (y) and its composition locals. */
class StyleNode(@JvmField val x: Any?, @JvmField val y: Any?, @JvmField val locals: Map<CompositionLocal<*>, Any?>)

object CompositionLookup {
    /** The value the node's composition provides for the local. */
    fun current(spec: StyleNode, local: CompositionLocal<*>): Any? = spec.locals[local]
}

object LocalKeys {
    val RESOLVER = LocalViewConfiguration
}
