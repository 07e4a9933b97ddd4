@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.isHidden
import androidx.compose.ui.unit.IntRect

// Types of the AppUtils2 helpers that walk and invalidate semantics.


/** The children a search visits: no replaced semantics and no fake nodes. */
fun SemanticsNode.getChildren(includeReplacedSemantics: Boolean, includeFakeNodes: Boolean): List<SemanticsNode> =
    getChildren(includeReplacedSemantics, includeFakeNodes, false)

/** The coordinator whose bounds stand for the node, or null before it is placed. */
fun SemanticsNode.findCoordinator(): LayoutCoordinates? = findCoordinatorToGetBounds()?.coordinates

/** Transparent, or hidden from accessibility. */
fun UiHelpers.isHiddenNode(node: SemanticsNode): Boolean = node.isHidden


fun <T> SemanticsKit.getOrNull(config: SemanticsConfiguration, key: SemanticsPropertyKey<T>): T? = config.getOrNull(key)

fun MediaKit.boundsInRoot(coordinates: LayoutCoordinates): Rect = coordinates.boundsInRoot()

// The scroll-capture walk (visitScrollCaptureCandidates).

/** The walk's stack: a vector over the given starting array, empty at first. */
fun ScrollCandidateQueue(content: Array<SemanticsNode?>): MutableVector<SemanticsNode> = MutableVector(content, 0)

fun <T> MutableVector<T>.insertAll(elements: List<T>, index: Int) = addAll(index, elements)

/** A scrollable node found by the walk, with its nesting depth, pixel bounds and coordinates. */
class ScrollCandidate(
    val node: SemanticsNode,
    val depth: Int,
    val viewportBounds: IntRect,
    val coordinates: LayoutCoordinates,
)

typealias CandidateCallback = (ScrollCandidate) -> Unit

// Semantics invalidation (invalidateSemantics).

