package app.fenleto.tv2

import androidx.compose.ui.util.packInts
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.compose.ui.unit.LayoutDirection

class MenuPositionTest {
    private val placed = mutableListOf<List<Int>>()
    // density 1, no content offset, so the vertical margin is 48 px
    private val provider = DropdownMenuPositionProvider(0L, ScreenDensity(1f)) { anchor, menu ->
        placed += listOf(anchor.left, anchor.top, menu.left, menu.top, menu.right, menu.bottom)
    }
    private val window = packInts(1000, 1000)

    private fun place(anchor: PixelRect, width: Int, height: Int): Pair<Int, Int> {
        val position = provider.calculatePosition(anchor, window, LayoutDirection.Ltr, packInts(width, height))
        return (position shr 32).toInt() to position.toInt()
    }

    @Test
    fun menuGoesBelowTheAnchorAndTheCallbackGetsItsRectangle() {
        assertEquals(100 to 150, place(PixelRect(100, 100, 300, 150), 200, 300))
        assertEquals(listOf(listOf(100, 100, 100, 150, 300, 450)), placed)
    }

    @Test
    fun menuGoesAboveTheAnchorWhenThereIsNoRoomBelow() {
        // below would end at 1150, past the bottom margin at 952
        assertEquals(100 to 500, place(PixelRect(100, 800, 300, 850), 200, 300))
    }

    @Test
    fun menuGoesToAWindowEdgeWhenNoAnchorPositionFits() {
        // a 600 px menu fits neither from the anchor's start nor up to its end
        assertEquals(0 to 150, place(PixelRect(450, 100, 500, 150), 600, 300))
        assertEquals(400 to 150, place(PixelRect(500, 100, 550, 150), 600, 300))
        // too tall for any candidate: the last (window) one is taken and centres it
        assertEquals(400 to 25, place(PixelRect(500, 100, 550, 150), 600, 950))
    }
}
