/*
 * Draws a cursor through MultiModeLambda onto a fake 100 by 20 canvas that records each line's
 * start x, start and end y, and stroke width. It checks where the line lands for offsets inside
 * and outside the text, without a layout, and with zero alpha.
 */
package app.fenleto.tv2

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.util.packFloats
import androidx.compose.ui.util.packInts
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.AnnotatedString

class CursorLineTest {
    // the cursor at offset i is at x = 10 i + 0.5, from y = 2 to 18
    private val layout = object : LayoutResult(LayoutInput(LayoutText("abc"))) {
        // Calling this fails the test, so the cursor path may ask only for cursorRect.
        override fun boundingBox(offset: Int) = error("not reported")
        override fun cursorRect(offset: Int) = Rect(offset * 10f + 0.5f, 2f, offset * 10f + 0.5f, 18f)
    }

    @Test
    fun cursorLineIsClampedInsideTheCanvas() {
        val lines = mutableListOf<List<Float>>()
        var contentDrawn = 0
        fun canvas(density: Float) = object : CanvasScope {
            override val context = CanvasContext { packFloats(100f, 20f) }
            override fun drawContent() { contentDrawn++ }
            override fun toPx(dp: Float) = dp * density
            override fun drawLine(brush: Brush, start: Long, end: Long, strokeWidth: Float, alpha: Float) {
                lines += listOf(Float.fromBits((start shr 32).toInt()), Float.fromBits(start.toInt()), Float.fromBits(end.toInt()), strokeWidth)
            }
        }
        // Each call collapses the selection at the given offset, maps offsets one to one, and
        // builds a fresh canvas at the given density.
        fun drawCursor(offset: Int, alpha: Float = 1f, density: Float = 1f, holder: TextLayoutHolder = TextLayoutHolder { LayoutProxy(layout) }) {
            val value = EditorValue(AnnotatedString("abc"), packInts(offset, offset), null)
            MultiModeLambda(CursorState { alpha }, OffsetMap { it }, value, holder, SolidColor(Color.Red)).invoke(canvas(density))
        }

        // a 2 px line from 20.5 is centred on 21.5, rounded to 22; from 100.5 it would pass the edge at 100
        drawCursor(2)
        // At x = 100.5 the line is held at 99, so the 2 px stroke ends at the canvas edge of 100.
        drawCursor(10)
        // Offset -1 is held at 1, half the stroke width in from 0.
        drawCursor(-1)
        // no layout yet, and an odd width (3 px) centred on a half pixel
        drawCursor(2, density = 1.5f, holder = { null })
        // Zero alpha draws no line, yet drawContent still runs, which makes five content draws for
        // five calls.
        drawCursor(2, alpha = 0f)
        assertEquals(
            listOf(listOf(22f, 2f, 18f, 2f), listOf(99f, 2f, 18f, 2f), listOf(1f, 2f, 18f, 2f), listOf(1.5f, 0f, 0f, 3f)),
            lines,
        )
        assertEquals(5, contentDrawn)
    }
}
