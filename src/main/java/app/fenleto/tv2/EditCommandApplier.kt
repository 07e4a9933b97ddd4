/*
 * Applies a batch of text edit commands to a shared EditingState and turns the outcome into a new
 * EditorValue. Both state and result are lateinit and must be set before the first call. result
 * also holds the previous selection, which decides how the new selection is ordered, so each call
 * depends on the one before it.
 */
package app.fenleto.tv2

import androidx.compose.ui.util.packInts
import androidx.compose.ui.text.AnnotatedString

class EditCommandApplier() {
    lateinit var result: EditorValue
    lateinit var state: EditingState

    public fun applyEditCommands(editCommands: List<TextCommand>): EditorValue {
        var unorderedRange: TextRangeValue? = null
        var editCommand: TextCommand? = null
        try {
            val size = editCommands.size
            for (index in 0..<size) {
                // editCommand keeps the command being applied, so on failure it identifies the one
                // that threw. Commands applied before it stay applied to state.
                editCommand = editCommands[index]
                editCommand.applyTo(state)
            }

        } catch (e: Exception) {
            val sb = StringBuilder()
            val stateSummary = "length=${state.buffer.length()}, composition=${
                state.composition().toString()
            }, selection=${TextRangeValue.describe(packInts(state.selectionStart, state.selectionEnd))}"
            sb.append("Error while applying EditCommand batch to buffer ($stateSummary):")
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
            throw RuntimeException(msg, e)
        }
        val buffer = state.buffer
        val str = buffer.toString()
        val editable = AnnotatedString(str)
        val selectionStart = state.selectionStart
        val selectionEnd = state.selectionEnd
        val packedSelection = packInts(selectionStart, selectionEnd)
        val currentRange = TextRangeValue(packedSelection)
        val previousSelection = result.selection
        // If the previous selection is not collapsed, the new start and end are kept as they are;
        // otherwise they are sorted. With start 5 and end 2, the result is (5, 2) in the first
        // case and (2, 5) in the second.
        if (!TextRangeValue.isCollapsed(previousSelection)) {
            unorderedRange = currentRange
        }
        val newSelection = if (unorderedRange != null) {
            unorderedRange.packed
        } else {
            packInts(TextRangeValue.min(packedSelection), TextRangeValue.max(packedSelection))
        }
        val composition = state.composition()
        val updated = EditorValue(
            editable,
            newSelection,
            composition
        )
        result = updated
        return updated
    }
}
