/*
 * Tests EditCommandApplier, which applies a batch of TextCommands to an EditingState and returns
 * an EditorValue holding the text, a selection packed as two ints and a composition.
 * CommitTextCommand replaces the composing range when there is one and the selection otherwise. It
 * then places the cursor relative to the inserted text, clamped to the buffer. A failing batch is
 * rethrown with the buffer state and every command listed, with the one that failed marked.
 */
package app.fenleto.tv2

import androidx.compose.ui.util.packInts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import androidx.compose.ui.text.AnnotatedString

class TextEditingTest {
    /**
     * `previous` is the selection already held in the result, by default the same as start and
     * end. The reversed-selection test depends on it.
     */
    private fun applier(text: String, start: Int, end: Int, previous: Long = packInts(start, end)) =
        EditCommandApplier().apply {
            state = EditingState(TextBuffer(text), start, end)
            result = EditorValue(AnnotatedString(text), previous, null)
        }

    @Test
    fun commitReplacesTheCompositionElseTheSelection() {
        val composing = applier("hello world", 0, 0)
        composing.state.composingStart = 6
        composing.state.composingEnd = 11
        // Composition 6..11 is "world", so "there" replaces it. The cursor lands after it at 11
        // and the composition is cleared.
        val value = composing.applyEditCommands(listOf(CommitTextCommand("there", 1)))
        assertEquals("hello there", value.text.text)
        assertEquals(packInts(11, 11), value.selection)
        assertNull(value.composition)

        // The selection 3..1 is reversed and is taken as 1..3, so "bc" is replaced. The cursor
        // then sits after "XY" at 3.
        val selected = applier("abcdef", 3, 1).applyEditCommands(listOf(CommitTextCommand("XY", 1)))
        assertEquals("aXYdef", selected.text.text)
        assertEquals(packInts(3, 3), selected.selection)
    }

    @Test
    fun cursorIsPlacedRelativeToTheCommittedTextAndClamped() {
        // "abc" goes in at 7, so the cursor after it is at 10 in a buffer of 23 characters
        val expected = mapOf(1 to 10, 3 to 12, 0 to 7, -2 to 5, 100 to 23, -100 to 0)
        for ((position, cursor) in expected) {
            val state = EditingState(TextBuffer("x".repeat(20)), 7, 7)
            CommitTextCommand("abc", position).applyTo(state)
            assertEquals("position $position", cursor to cursor, state.selectionStart to state.selectionEnd)
        }
    }

    @Test
    fun reversedSelectionIsKeptOnlyAfterAnUncollapsedOne() {
        val reverse = object : TextCommand {
            override fun applyTo(state: EditingState) = state.setSelection(5, 2)
        }
        // After the uncollapsed 1..3, the reversed 5..2 is kept as set. After a collapsed cursor
        // it comes back in order as 2..5.
        assertEquals(packInts(5, 2), applier("abcdefg", 1, 3).applyEditCommands(listOf(reverse)).selection)
        assertEquals(packInts(2, 5), applier("abcdefg", 1, 1).applyEditCommands(listOf(reverse)).selection)
    }

    @Test
    fun failingBatchIsReportedWithTheState() {
        val ok = CommitTextCommand("a", 1)
        val bad = CommitTextCommand("b", 1)
        val editor = applier("abc", 1, 2)
        // Composition 0..1 is set, yet the message shows composition=null, because the first
        // commit replaced and cleared it, leaving length 3.
        editor.state.composingStart = 0
        editor.state.composingEnd = 1
        try {
            editor.applyEditCommands(listOf(ok, object : TextCommand {
                // A selection of 9..9 lies past the 3-character buffer, so the next commit fails
                // with IndexOutOfBoundsException, which becomes the cause.
                override fun applyTo(state: EditingState) = state.setSelection(9, 9)
                override fun toString() = "jump"
            }, bad))
            fail()
        } catch (e: RuntimeException) {
            // Commands that ran are indented by three spaces and the failing one is marked with "
            // > ". The state is printed as it stood when the failure happened.
            assertEquals(
                "Error while applying EditCommand batch to buffer (length=3, composition=null, selection=TextRange(9, 9)):\n" +
                    "   CommitTextCommand(text='a', newCursorPosition=1)\n   jump\n > CommitTextCommand(text='b', newCursorPosition=1)",
                e.message,
            )
            assertTrue(e.cause is IndexOutOfBoundsException)
        }
    }
}
