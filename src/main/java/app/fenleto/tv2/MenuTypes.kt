package app.fenleto.tv2

import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.PopupProperties
import kotlin.math.roundToInt



/** Called with the anchor's and the menu's rectangles once the menu is placed. */
typealias PositionCallback = (PixelRect, PixelRect) -> Unit

/** A rectangle in whole pixels. */
class PixelRect(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int) {
    /** The centre packed with x in the high 32 bits and y in the low 32 bits. */
    fun center(): Long =
        ((left + (right - left) / 2).toLong() shl 32) or ((top + (bottom - top) / 2).toLong() and 0xffffffffL)
}

/** Pixels per dp. */
class ScreenDensity(@JvmField val density: Float) {
    /** A length in dp rounded to whole pixels. */
    fun toPx(dp: Float): Int = (dp * density).roundToInt()

    override fun toString(): String = "ScreenDensity(density=$density)"
}


object OffsetText {
    /** A packed pair of dp values (x high, y low) as "(x.dp, y.dp)". */
    fun format(packed: Long): String =
        "(${Dp(Float.fromBits((packed shr 32).toInt()))}, ${Dp(Float.fromBits(packed.toInt()))})"
}

/** Places a popup: sizes are packed with the width in the high 32 bits and the height in the low 32. */
interface PositionProvider {
    /** Returns the popup's position packed with x high and y low. */
    fun calculatePosition(anchorBounds: PixelRect, windowSize: Long, layoutDirection: LayoutDirection, contentSize: Long): Long
}

/** One candidate x for a menu of the given width. */
interface HorizontalPosition {
    fun position(anchorBounds: PixelRect, windowSize: Long, menuWidth: Int, layoutDirection: LayoutDirection): Int
}

/** One candidate y for a menu of the given height. */
interface VerticalPosition {
    fun position(anchorBounds: PixelRect, windowSize: Long, menuHeight: Int): Int
}

/** Lines the menu's alignment line up with the anchor's; the offset is mirrored right to left. */
class AnchorHorizontalPosition(
    private val menuAlignment: Alignment.Horizontal,
    private val anchorAlignment: Alignment.Horizontal,
    private val offset: Int,
) : HorizontalPosition {
    override fun position(anchorBounds: PixelRect, windowSize: Long, menuWidth: Int, layoutDirection: LayoutDirection): Int =
        anchorBounds.left + anchorAlignment.align(0, anchorBounds.right - anchorBounds.left, layoutDirection) -
            menuAlignment.align(0, menuWidth, layoutDirection) + if (layoutDirection == LayoutDirection.Ltr) offset else -offset
}

/** Puts the menu at an edge of the window. */
class WindowHorizontalPosition(private val alignment: Alignment.Horizontal) : HorizontalPosition {
    override fun position(anchorBounds: PixelRect, windowSize: Long, menuWidth: Int, layoutDirection: LayoutDirection): Int =
        alignment.align(menuWidth, (windowSize shr 32).toInt(), layoutDirection)
}

class AnchorVerticalPosition(
    private val menuAlignment: Alignment.Vertical,
    private val anchorAlignment: Alignment.Vertical,
    private val offset: Int,
) : VerticalPosition {
    override fun position(anchorBounds: PixelRect, windowSize: Long, menuHeight: Int): Int =
        anchorBounds.top + anchorAlignment.align(0, anchorBounds.bottom - anchorBounds.top) -
            menuAlignment.align(0, menuHeight) + offset
}

/** Puts the menu at the window's top or bottom, kept within the margin; a menu too tall for that is centred. */
class WindowVerticalPosition(private val alignment: Alignment.Vertical, private val margin: Int) : VerticalPosition {
    override fun position(anchorBounds: PixelRect, windowSize: Long, menuHeight: Int): Int {
        val height = windowSize.toInt()
        if (menuHeight >= height - 2 * margin) {
            return Alignment.CenterVertically.align(menuHeight, height)
        }
        return alignment.align(menuHeight, height).coerceIn(margin, height - margin - menuHeight)
    }
}

/** The window of a dialog. */
interface WindowHost {
    fun updateParameters(onDismissRequest: Function0<*>, properties: DialogProperties, layoutDirection: LayoutDirection)
}




/** A popup's view, added to its host window with params. */
class PopupView(context: Context, @JvmField val host: WindowManager, @JvmField val params: WindowManager.LayoutParams) : View(context) {
    var onDismissRequest: Function0<*>? = null
    var properties: PopupProperties? = null
    var testTag = ""

    fun update(onDismissRequest: Function0<*>, properties: PopupProperties, testTag: String, layoutDirection: LayoutDirection) {
        this.onDismissRequest = onDismissRequest
        this.properties = properties
        this.testTag = testTag
        this.layoutDirection = if (layoutDirection == LayoutDirection.Rtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }
}

/** What an effect leaves to undo: kind 2 takes a popup out of its host window. */
class DisposeHandle(@JvmField val kind: Int, @JvmField val target: Any?) : DisposableEffectResult {
    override fun dispose() {
        val popup = target as PopupView
        popup.host.removeViewImmediate(popup)
    }
}
