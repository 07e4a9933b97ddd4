/*
 * Holds up to five captured values in generic fields and casts them to the types its mode expects
 * on each call, so a mode works only if the matching constructor filled the fields in that order.
 * Mode 0 copies an editor value, options, handler, callback and style data onto the node it is
 * given. Mode 1 adds a popup to its host and returns a handle built around it. The cursor mode
 * draws the content first and then a vertical line over it.
 */
package app.fenleto.tv2

import java.io.Serializable
import kotlin.jvm.internal.Lambda
import kotlin.math.floor
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupProperties

/**
 * Single-argument lambda with three modes: 0 configures an input node, 1 attaches a popup view,
 * any other mode draws the text cursor.
 */
class MultiModeLambda private constructor(
    @JvmField val mode: Int,
    @JvmField val target: Any?,
    @JvmField val source: Any?,
    @JvmField val dependency: Any?,
    @JvmField val extra: Any?,
    @JvmField val options: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Used for modes 0 and 1; the arguments go into target, source, dependency, extra and options
     * in the order given, and the mode comes last.
     */
    constructor(
        target: Any?,
        source: Any?,
        dependency: Any?,
        extra: Serializable?,
        options: Any?,
        mode: Int,
    ) : this(mode, target, source, dependency, extra, options)

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val node = p1 as InputNode
                val value = target as EditorValue
                val spec = (source as StyleHolder).spec
                val editOptions = dependency as ImeOptions
                val handler = extra as EditHandler
                val callback = options as Function1<*, *>
                node.value = value
                node.options = editOptions
                node.handler = handler
                node.callback = callback
                // Without a spec, styleX, styleY and resolver are all set to null rather than left
                // as they were.
                node.styleX = spec?.x
                node.styleY = spec?.y
                node.resolver = if (spec != null) CompositionLookup.current(spec, LocalKeys.RESOLVER) as ViewConfiguration else null
                return Unit
            }

            1 -> {
                p1 as DisposableEffectScope
                val popup = target as PopupView
                // The popup is attached to its host before update receives the content,
                // properties, string and layout direction.
                popup.host.addView(popup, popup.params)
                popup.update(source as Function0<*>, dependency as PopupProperties, extra as String, options as LayoutDirection)
                return DisposeHandle(2, popup)
            }

            else -> {
                val scope = p1 as CanvasScope
                // The content is drawn first so the cursor line lands on top; at zero alpha
                // nothing more is drawn.
                scope.drawContent()
                val alpha = (source as CursorState).alpha.current()
                if (alpha != 0.0f) {
                    val offsetMap = dependency as OffsetMap
                    val selection = (target as EditorValue).selection
                    // The selection start is packed into the upper 32 bits
                    val offset = offsetMap.toTransformed((selection shr 32).toInt())
                    val layout = (extra as TextLayoutHolder).layoutResult()?.result
                    val bounds = if (layout != null) {
                        layout.cursorRect(offset)
                    } else {
                        // With no layout result, the left edge is 0, so the line is clamped to x
                        // equal to half its width.
                        Rect(0.0f, 0.0f, 0.0f, 0.0f)
                    }
                    // Floored pixel width, kept at least 1: 2 dp at density 1.5 gives 3.0 px and a
                    // half width of 1.5.
                    val width = floor(scope.toPx(CursorDefaults.WIDTH)).coerceAtLeast(1.0f)
                    val half = width / 2
                    val centerX = (bounds.left + half)
                        .coerceAtMost(Float.fromBits((scope.context.size() shr 32).toInt()) - half)
                        .coerceAtLeast(half)
                    // Odd widths are centred on a half pixel so the line stays crisp
                    val x = if (width.toInt() % 2 == 1) {
                        // With width 3 and centre 10.2 this gives 10.5; with width 2 and centre
                        // 10.6 the even branch rounds to 11.
                        floor(centerX) + 0.5f
                    } else {
                        Math.rint(centerX.toDouble()).toFloat()
                    }
                    // Both points share x in the upper 32 bits and carry the top or bottom float
                    // bits in the lower 32, which makes a vertical line.
                    val start = (x.toRawBits().toLong() shl 32) or (bounds.top.toRawBits().toLong() and 0xffffffffL)
                    val end = (x.toRawBits().toLong() shl 32) or (bounds.bottom.toRawBits().toLong() and 0xffffffffL)
                    DrawOps.drawLine(scope, options as Brush, start, end, width, alpha, 432)
                }
                return Unit
            }
        }
    }

    /**
     * Cursor mode: value becomes target, cursor state source, offset map dependency, layout holder
     * extra and brush options.
     */
    constructor(
        cursorState: CursorState,
        offsetMap: OffsetMap,
        value: EditorValue,
        layoutHolder: TextLayoutHolder,
        brush: Brush,
    ) : this(2, value, cursorState, offsetMap, layoutHolder, brush)
}
