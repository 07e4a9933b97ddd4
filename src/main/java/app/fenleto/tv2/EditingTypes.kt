package app.fenleto.tv2

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.util.packInts

/** The text of an editor value or of a command (the plain text is `.text`). */
typealias EditableText = AnnotatedString

/** Text, selection and composition of a text field; the selection is a packed [TextRangeValue]. */
class EditorValue(
    @JvmField val text: EditableText,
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
