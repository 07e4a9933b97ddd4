package app.fenleto.tv2

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush




/** The size of a canvas, packed with the width's float bits high and the height's low. */
fun interface CanvasContext {
    fun size(): Long
}

/** Draws a node: its own content, then lines over it (points packed as x high, y low). */
interface CanvasScope {
    val context: CanvasContext

    fun drawContent()

    fun toPx(dp: Float): Float

    fun drawLine(brush: Brush, start: Long, end: Long, strokeWidth: Float, alpha: Float)
}

object DrawOps {
    /** drawLine with defaults: the mask (432) leaves cap, path effect, colour filter and blend mode unset. */
    fun drawLine(scope: CanvasScope, brush: Brush, start: Long, end: Long, strokeWidth: Float, alpha: Float, mask: Int) {
        scope.drawLine(brush, start, end, strokeWidth, alpha)
    }
}
