@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.ui.draw.BuildDrawCacheParams
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.ceil

// The text cursor's handle (ValueCallback): its drawing and its semantics.

/** The drawn area's size, packed as the Size's bits (width high, height low). */
fun BuildDrawCacheParams.size(): Long = size.packedValue

fun CacheDrawScope.drawWith(block: ContentDrawScope.() -> Unit): DrawResult = onDrawWithContent(block)

object DrawHelpers {
    /** The handle's shape: a circle of the radius with its top-left quarter squared off. */
    fun buildOutline(scope: CacheDrawScope, radius: Float): ImageBitmap {
        val side = ceil(radius * 2).toInt().coerceAtLeast(1)
        val image = ImageBitmap(side, side)
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(image), Size(side.toFloat(), side.toFloat())) {
            drawCircle(androidx.compose.ui.graphics.Color.Black, radius, Offset(radius, radius))
            drawRect(androidx.compose.ui.graphics.Color.Black, Offset.Zero, Size(radius, radius))
        }
        return image
    }
}

/** Draws the content, then the handle image tinted by the filter that filter makes. */
class CircleDrawBlock(val radius: Float, val image: ImageBitmap, val filter: () -> ColorFilter) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        scope.drawContent()
        scope.drawImage(image, colorFilter = filter())
    }
}

/** Kind 5 tints with the packed colour value. */
class ValueAction(val value: Long, val kind: Int) : () -> ColorFilter {
    override fun invoke(): ColorFilter = ColorFilter.tint(UiColor(value))
}


enum class HandleAnchor { Left, Middle, Right }

/** Where a selection handle is (a packed offset), which one it is and whether it shows. */
data class HandleInfo(val kind: HandleKind, val position: Long, val anchor: HandleAnchor, val visible: Boolean)

object SemanticKeys {
    val handlePosition = SemanticsPropertyKey<HandleInfo>("SelectionHandleInfo")
}
