/*
 * Replaces the composing region, or the selection when nothing is being composed, with the
 * committed text and then collapses the selection to a cursor placed relative to the edit.
 * Equality and hashing use only the plain string and the cursor position, so styling spans are
 * ignored.
 */
package app.fenleto.tv2

import androidx.compose.ui.text.AnnotatedString
class CommitTextCommand(val text: AnnotatedString, val newCursorPosition: Int) :
  TextCommand {
  constructor(newText: String, newCursorPosition: Int) : this(AnnotatedString(newText), newCursorPosition)

  override fun applyTo(state: EditingState) {
    state.apply {
      if (composingStart != -1) {
        replace(composingStart, composingEnd, text.text)
      } else {
        replace(selectionStart, selectionEnd, text.text)
      }
      val updatedCursor = selectionStart.let { if (it == selectionEnd) selectionEnd else -1 }
      // Positive positions count forward from updatedCursor and the rest count back over the text
      // length. For example, at 5 with a 3-character text, 1 gives 5 and 0 gives 2. The result is
      // kept within 0 and the buffer length.
      val newCursor =
        (if (newCursorPosition > 0) updatedCursor + newCursorPosition - 1 else updatedCursor + newCursorPosition - text.text.length)
          .coerceAtLeast(0)
          .coerceAtMost(buffer.length())
      setSelection(newCursor, newCursor)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CommitTextCommand) return false
    if (text.text != other.text.text) return false
    return newCursorPosition == other.newCursorPosition
  }

  override fun hashCode(): Int = text.text.hashCode() * 31 + newCursorPosition

  override fun toString(): String =
    "CommitTextCommand(text='${text.text}', newCursorPosition=$newCursorPosition)"
}
