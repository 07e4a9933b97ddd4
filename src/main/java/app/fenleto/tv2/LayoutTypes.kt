@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.pager.PagerLayoutInfo
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntRect
import androidx.core.view.descendants
import androidx.customview.poolingcontainer.PoolingContainerListener
import kotlin.coroutines.Continuation
import kotlin.math.ceil

// Types of the AppUtils2 helpers for bounds, constraints, list viewports, state and pooled views.


// Packed Constraints (constrainSize).

object ConstraintsKit {
    fun minWidth(value: Long): Int = Constraints(value).minWidth

    fun maxWidth(value: Long): Int = Constraints(value).maxWidth

    fun maxHeight(value: Long): Int = Constraints(value).maxHeight

    fun hasBoundedWidth(value: Long): Boolean = Constraints(value).hasBoundedWidth
}

/** Constraints that fit the packed form, giving the width its full range first. */
fun ContentKit.constraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long =
    Constraints.fitPrioritizingWidth(minWidth, maxWidth, minHeight, maxHeight).value

fun RuntimeKit.ceilToInt(value: Float): Int = ceil(value).toInt()

// The pager's viewport (mainAxisSize).


/** The viewport size packed as an IntSize is: width in the high 32 bits, height in the low. */
fun PagerLayoutInfo.viewportSize(): Long =
    (viewportSize.width.toLong() shl 32) or (viewportSize.height.toLong() and 0xFFFFFFFFL)

// The invalidation state of defaultPlaceholder.

fun InvalidationState(value: Any?, policy: SnapshotMutationPolicy<Any?>): MutableState<Any?> =
    mutableStateOf(value, policy)

// Pooling-container listeners kept in a view tag (disposePoolingContainers).

class PoolingHolder {
    val listeners = ArrayList<PoolingEntry>()
}

class PoolingEntry(val listener: PoolingContainerListener)

/**
 * The sequence block that walks a view and then all its descendants, as View.allViews does; the
 * continuation and kind are the compiled lambda's slots and take null and 1.
 */
@Suppress("UNUSED_PARAMETER")
fun ViewTreeWalker(view: View, completion: Continuation<Unit>?, kind: Int): suspend SequenceScope<View>.() -> Unit = {
    yield(view)
    if (view is ViewGroup) yieldAll(view.descendants)
}
