/*
 * Runs one of two actions on a single argument, each using the captured Long value: kind 0 draws a
 * circular handle from a cache draw scope, and any other kind records handle-position semantics
 * for a cursor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import kotlin.jvm.internal.Lambda
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class ValueCallback(
    val value: Long,
    val kind: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val drawScope = p1 as CacheDrawScope
                // The radius is half the cached width, read from the high 32 bits of the packed
                // size as float bits; e.g. a width of 48 gives 24.
                val radius = Float.fromBits((drawScope.cacheParams.size() shr 32).toInt()) / 2f

                val handleImage = DrawHelpers.buildOutline(drawScope, radius)
                // The captured value reaches the draw block through ValueAction with kind 5.
                val drawBlock = CircleDrawBlock(radius, handleImage, ValueAction(value, 5))

                drawScope.drawWith(drawBlock)
            }
            else -> {
                val semanticsScope = p1 as SemanticsPropertyReceiver
                val handleInfoKey = SemanticKeys.handlePosition
                // The cursor handle is stored under the handle-position key with the captured
                // value, the middle anchor and true.
                val handleInfo = HandleInfo(HandleKind.Cursor, value, HandleAnchor.Middle, true)

                (semanticsScope as SemanticsConfiguration).set(handleInfoKey, handleInfo)
                Unit
            }
        }
    }
}
