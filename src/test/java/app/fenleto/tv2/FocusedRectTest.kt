/*
 * Checks what updateSelectionDrag reports as the focused text rectangle. Nothing is reported
 * unless the session is the service's current one and the field is focused; otherwise a character
 * box is mapped to root coordinates. Empty text has no box to read, so it falls back to a 1 px
 * wide box one default line tall.
 */
package app.fenleto.tv2

import android.content.Context
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.packFloats
import androidx.compose.ui.util.packInts
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.compose.ui.text.AnnotatedString

@RunWith(RobolectricTestRunner::class)
class FocusedRectTest {
    // character i sits in the box from x = 10 i to 10 i + 10, 20 px tall
    private val layout = object : LayoutResult(LayoutInput(LayoutText("abc"))) {
        override fun boundingBox(offset: Int) = Rect(offset * 10f, 0f, offset * 10f + 10f, 20f)
        override fun cursorRect(offset: Int) = error("not drawn")
    }

    private val empty = object : LayoutResult(LayoutInput(LayoutText(""))) {
        override fun boundingBox(offset: Int) = error("no characters")
        override fun cursorRect(offset: Int) = error("no characters")
    }

    @Test
    fun focusedRectGoesOnlyToTheCurrentSession() {
        val setup = TextSetup(TextStyle(fontSize = 20.sp), Density(1f), createFontFamilyResolver(ApplicationProvider.getApplicationContext<Context>()))
        val reported = mutableListOf<Rect>()
        val session = InputSession(InputService()) { reported += it }
        // Unpacks x from the high 32 bits and y from the low 32, moves them by 100 and 50, and
        // packs them again.
        val toRoot = Coordinates { packFloats(Float.fromBits((it shr 32).toInt()) + 100f, Float.fromBits(it.toInt()) + 50f) }
        val value = EditorValue(AnnotatedString("abc"), packInts(3, 1), null)
        fun report(focused: Boolean) = updateSelectionDrag(value, setup, layout, toRoot, session, focused) { it }

        // The session is not yet the service's current one, so nothing is reported.
        report(true)
        assertEquals(listOf<Rect>(), reported)
        session.service.currentSession.set(session)
        // A current but unfocused session also reports nothing.
        report(false)
        // the cursor after the last character takes that character's box
        report(true)
        // This is the box of the character at index 2, x 20 to 30, moved by 100 and 50.
        assertEquals(listOf(Rect(120f, 50f, 130f, 70f)), reported)
        // empty text: a 1 px wide box as tall as a line of the style
        updateSelectionDrag(EditorValue(AnnotatedString(""), 0L, null), setup, empty, toRoot, session, true) { it }
        // The height is the default text size for a 20 sp style at density 1, cut to whole pixels.
        assertEquals(Rect(100f, 50f, 101f, 50f + DefaultTextSize.compute(setup.style, setup.density, setup.fontResolver).toInt()), reported[1])
        assertTrue(reported[1].height > 0f)
    }
}
