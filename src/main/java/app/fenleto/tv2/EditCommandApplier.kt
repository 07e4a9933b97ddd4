package app.fenleto.tv2

import androidx.compose.ui.util.packInts
import androidx.compose.ui.text.AnnotatedString

class EditCommandApplier() {
    lateinit var result: EditorValue
    lateinit var state: EditingState

    /**
     * Applies commands in order to state. result and state must be set first, or lateinit access
     * throws.
     */
    public fun applyEditCommands(editCommands: List<TextCommand>): EditorValue {
        var developerHint: TextRangeValue? = null
        var editCommand: TextCommand? = null
        try {
            val size = editCommands.size
            for (index in 0..<size) {
                // Holds the last command reached, which is passed to the error formatter.
                editCommand = editCommands[index]
                editCommand.applyTo(state)
            }

        } catch (e: Exception) {
            val sb = StringBuilder()
            val sb2 = "length=${(state.buffer as TextBuffer).length()}, composition=${
                state.composition().toString()
            }, selection=${TextRangeValue.describe(packInts(state.selectionStart, state.selectionEnd))}"
            sb.append("Error while applying EditCommand batch to buffer ($sb2):")
            sb.append('\n')
            editCommands.joinTo(
                sb,
                "\n",
                transform = ElementTransform(
                    15,
                    editCommand,
                    this
                ) as (TextCommand) -> CharSequence,
            )
            val msg = sb.toString()
            // Any failure is rethrown with the buffer length, composition and selection, keeping
            // the cause.
            throw RuntimeException(msg, e)
        }
        val buffer = state.buffer as TextBuffer
        val str = buffer.toString()
        val editable = AnnotatedString(str)
        val keyboardOptions =
            state
        val tMin = keyboardOptions.selectionStart
        val tMax = keyboardOptions.selectionEnd
        val d = packInts(tMin, tMax)
        val currentRange = TextRangeValue(d)
        val value = result.selection
        // If the previous selection was not collapsed, the current range is kept as it is.
        // Otherwise it is reordered from min to max, so 5..2 becomes 2..5.
        if (!TextRangeValue.isCollapsed(value)) {
            developerHint = currentRange
        }
        val previousSelection = if (developerHint != null) {
            developerHint.packed
        } else {
            packInts(TextRangeValue.min(d), TextRangeValue.max(d))
        }
        val edit = state.composition()
        val updated = EditorValue(
            editable,
            previousSelection,
            edit
        )
        result = updated
        return updated
    }
}
