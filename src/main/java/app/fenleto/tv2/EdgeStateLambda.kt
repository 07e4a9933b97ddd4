package app.fenleto.tv2

import android.os.Build
import android.widget.EdgeEffect
import kotlin.jvm.internal.Lambda

/**
 * Parameterless lambda over a scroll node: 0 sends a signal on the node's channel,
 * 1 reports whether the node is idle, any other mode returns the node's current value.
 */
class EdgeStateLambda(@JvmField val owner: ScrollNode, @JvmField val mode: Int) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                // Nothing is sent while events is null.
                val channel = owner.events
                if (channel != null) {
                    // trySend never suspends; a signal the channel cannot take right now is not
                    // delivered.
                    channel.trySend(ScrollSignal.INSTANCE)
                }
                return Unit
            }

            1 -> {
                val logic = owner.scrollLogic
                // Busy while scrolling or while any edge effect is still stretched
                val busy: Boolean
                if (!logic.state.isScrolling()) {
                    val overscroll = logic.overscroll
                    if (overscroll != null) {
                        val edges = (overscroll as EdgeOverscroll).edges
                        busy = isStretched(edges.top) || isStretched(edges.bottom) ||
                            isStretched(edges.left) || isStretched(edges.right)
                    } else {
                        busy = false
                    }
                } else {
                    busy = true
                }
                // True only when not scrolling and no edge effect reports a non-zero distance.
                return !busy
            }

            else -> return owner.currentValue
        }
    }

    /**
     * Below API 31 the distance counts as 0, so edges never count as stretched there.
     */
    private fun isStretched(effect: EdgeEffect?): Boolean =
        effect != null && (if (Build.VERSION.SDK_INT >= 31) effect.distance else 0.0f) != 0.0f
}
