/*
 * Places a dropdown popup next to an anchor rectangle inside a window, given an offset in
 * density-independent units. The constructor reads the offset's x from the high 32 bits and its y
 * from the low 32 bits as float bits. It converts them, and a fixed margin, to pixels through
 * density, and builds the candidate positions once. calculatePosition tries the horizontal
 * candidates and then the vertical ones, keeping the first that fits. It reports the anchor and
 * the resulting menu rectangle to onPositionCalculated and returns x and y packed into one Long.
 */
package app.fenleto.tv2

import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.LayoutDirection

class DropdownMenuPositionProvider(val contentOffset: Long, val density: ScreenDensity, val onPositionCalculated: PositionCallback) : PositionProvider {
    val verticalMargin: Int
    val horizontalAnchor: AnchorHorizontalPosition
    val verticalAnchor: AnchorHorizontalPosition
    val startPlacement: WindowHorizontalPosition
    val endPlacement: WindowHorizontalPosition
    val startSpacing: AnchorVerticalPosition
    val endSpacing: AnchorVerticalPosition
    val centerSpacing: AnchorVerticalPosition
    val startAlignment: WindowVerticalPosition
    val endAlignment: WindowVerticalPosition

    init {
        // Pixel margin that calculatePosition keeps clear at the top and bottom of the window; it
        // also takes part in equals and hashCode.
        val marginInPx = density.toPx(MenuUi.verticalMarginDp)
        verticalMargin = marginInPx
        val offsetXPx = density.toPx(Float.fromBits((contentOffset shr 32).toInt()))
        horizontalAnchor = AnchorHorizontalPosition(
            Alignment.Start,
            Alignment.Start,
            offsetXPx
        )
        verticalAnchor = AnchorHorizontalPosition(
            Alignment.End,
            Alignment.End,
            offsetXPx
        )
        startPlacement = WindowHorizontalPosition(AbsoluteAlignment.Left)
        endPlacement = WindowHorizontalPosition(AbsoluteAlignment.Right)
        val offsetYPx = density.toPx(Float.fromBits((contentOffset and 0xffffffffL).toInt()))
        startSpacing = AnchorVerticalPosition(
            Alignment.Top,
            Alignment.Bottom,
            offsetYPx
        )
        endSpacing = AnchorVerticalPosition(
            Alignment.Bottom,
            Alignment.Top,
            offsetYPx
        )
        centerSpacing = AnchorVerticalPosition(
            Alignment.CenterVertically,
            Alignment.Top,
            offsetYPx
        )
        startAlignment = WindowVerticalPosition(
            Alignment.Top,
            marginInPx
        )
        endAlignment = WindowVerticalPosition(
            Alignment.Bottom,
            marginInPx
        )
    }

    override fun calculatePosition(anchorBounds: PixelRect, windowSize: Long, layoutDirection: LayoutDirection, contentSize: Long): Long {
        // The fallback side follows the anchor's centre x, taken from the high 32 bits of
        // center(): an anchor centred at 300 in a window 1000 wide is left of 500, so
        // startPlacement is used.
        val alignmentX =
            if ((anchorBounds.center() shr 32).toInt() < (windowSize shr 32).toInt() / 2) startPlacement else endPlacement
        val xCandidates =
            listOf<HorizontalPosition>(horizontalAnchor, verticalAnchor, alignmentX)
        var xPos = 0
        // Candidates are tried in order, and one fits when its x is at least 0 and x plus the
        // content width stays within the window width. With width 1000 and content 300, an x of
        // 800 ends at 1100 and is rejected. The last candidate is kept even if it does not fit.
        for (index in xCandidates.indices) {
            val item = xCandidates[index]
            xPos = item.position(anchorBounds, windowSize, (contentSize shr 32).toInt(), layoutDirection)
            val doesNotFit = xPos < 0 || xPos + (contentSize shr 32).toInt() > (windowSize shr 32).toInt()
            if (index == xCandidates.lastIndex || !doesNotFit) {
                break
            }
        }
        val alignmentY =
            if (anchorBounds.center().toInt() < (windowSize and 0xffffffffL).toInt() / 2) startAlignment else endAlignment
        val spacingCandidates =
            listOf<VerticalPosition>(startSpacing, endSpacing, centerSpacing, alignmentY)
        var yPos = 0
        for (index in spacingCandidates.indices) {
            val item = spacingCandidates[index]
            val yCandidate =
                item.position(anchorBounds, windowSize, (contentSize and 0xffffffffL).toInt())
            // A vertical candidate must keep verticalMargin clear at both edges. With margin 8,
            // window height 600 and content 200, a y of 450 ends at 650, past 592, so the next
            // candidate is tried. Only the last one, alignmentY, is taken unconditionally.
            val overlapsTopMargin = yCandidate < verticalMargin
            val isClipped = (contentSize and 0xffffffffL).toInt() + yCandidate > (windowSize and 0xffffffffL).toInt() - verticalMargin

            if (index != spacingCandidates.lastIndex) {
                if (overlapsTopMargin || isClipped) {
                    continue
                }
            }

            yPos = yCandidate
            break
        }
        val popupPosition =
            (xPos.toLong() shl 32) or (yPos.toLong() and UInt.MAX_VALUE.toLong())
        val x1 = (popupPosition shr 32).toInt()
        val y1 = (popupPosition and UInt.MAX_VALUE.toLong()).toInt()
        val x2 = x1 + (contentSize shr 32).toInt()
        val y2 = y1 + (contentSize and UInt.MAX_VALUE.toLong()).toInt()
        val menuRect =
            PixelRect(x1, y1, x2, y2)
        onPositionCalculated(anchorBounds, menuRect)
        return popupPosition
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other is DropdownMenuPositionProvider) {
            return contentOffset == other.contentOffset && density == other.density && verticalMargin == other.verticalMargin && onPositionCalculated == other.onPositionCalculated
        }

        return false
    }

    override fun hashCode(): Int {
        return onPositionCalculated.hashCode() + (
            verticalMargin +
            (contentOffset.hashCode() * 31 + density.hashCode()) * 31
        ) * 31
    }

    override fun toString(): String {
        return "DropdownMenuPositionProvider(contentOffset=" + OffsetText.format(
            contentOffset
        ) + ", density=" + density + ", verticalMargin=" + verticalMargin + ", onPositionCalculated=" + onPositionCalculated + ")"
    }
}
