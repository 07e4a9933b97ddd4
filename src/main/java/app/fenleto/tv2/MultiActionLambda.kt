/*
 * Runs one of several small UI actions on demand. The integer kind given at construction picks the
 * action, and the branch casts the captured values first and second to the types it needs. Kinds 0
 * to 14 each have their own branch, and any other kind falls to the last branch, which computes an
 * Offset for a dragged text handle. The actions cover input forwarding, view removal,
 * accessibility scroll reporting, drawing, text-field state, layout placement and a scatter-set
 * walk. No branch keeps state in the instance, so one instance can be invoked repeatedly, and
 * branches run only for side effects return Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Lambda
import android.view.View
import androidx.collection.MutableScatterSet
import androidx.collection.ScatterSet
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntSize

/**
 * Holds an action selector and two untyped captured values; a wrong pairing of kind and values
 * only surfaces as a ClassCastException when invoke runs, not at construction.
 */
class MultiActionLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * The result is whatever the chosen branch yields: Unit, a Rect, an item provider, a layout or
     * an Offset.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 forwards the key event to HostView.handleKeyEvent and returns its result.
                val hostView = first as HostView
                val keyEvent = second as KeyEvent
                HostView.handleKeyEvent(hostView, keyEvent)
            }
            1 -> {
                val hostView = first as HostView
                // Kind 1 passes the event first and the view second, the reverse of kind 0.
                HostView.handleMotionEvent(second as MotionEvent, hostView)
            }
            2 -> {
                val hostView = first as HostView
                // removeViewInLayout detaches the holder without requesting a new layout pass.
                val group: ViewGroup = hostView.androidViewsHandler
                val holder = second as View
                group.removeViewInLayout(holder)
                // holderToLayoutNode.remove yields the layout node mapped to this holder, and that
                // node then keys the removal from layoutNodeToHolder, so both maps drop the pair
                // together; an unmapped holder passes null as the key.
                hostView.androidViewsHandler.layoutNodeToHolder
                    .remove(hostView.androidViewsHandler.holderToLayoutNode.remove(holder))
                // 0 is View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, which returns the detached view to
                // the default accessibility setting.
                holder.setImportantForAccessibility(0)
                Unit
            }
            3 -> {
                val helper = second as AccessibilityHelper
                // Kind 3 reports a scroll to accessibility by comparing each range's current value
                // with the value saved on the previous call.
                val observation = first as ScrollObservation
                val horizontal = observation.horizontalRange
                val vertical = observation.verticalRange
                val oldX = observation.oldX
                val oldY = observation.oldY
                // Each delta is the current value minus the saved one, or 0 when the range or the
                // saved value is missing; e.g. a saved oldX of 10f and a provider returning 25
                // give deltaX 15f, while a first call with oldX null gives 0.
                val deltaX = if (horizontal != null && oldX != null)
                    ((horizontal.valueProvider as Function0<*>).invoke() as Number).toFloat() - oldX else 0f
                val deltaY = if (vertical != null && oldY != null)
                    ((vertical.valueProvider as Function0<*>).invoke() as Number).toFloat() - oldY else 0f
                // With no movement on either axis, nothing is refreshed or sent, and only the
                // saved values below are updated.
                if (deltaX != 0f || deltaY != 0f) {
                    val virtualViewId = helper.toVirtualViewId(observation.nodeId)
                    // The input-focused node's screen bounds are recomputed because the scroll
                    // moved it; if boundsInScreen throws IllegalStateException, the old bounds
                    // remain.
                    val inputFocusNode = helper.currentNodes().get(helper.inputFocusId) as NodeWithBounds?
                    if (inputFocusNode != null) {
                        try {
                            val focusInfo = helper.inputFocusInfo
                            if (focusInfo != null) {
                                val rect: Rect = helper.boundsInScreen(inputFocusNode)
                                focusInfo.info.setBoundsInScreen(rect)
                            }
                        } catch (e: IllegalStateException) {
                            // The bounds stay as they were when they cannot be computed.
                        }
                    }
                    // The accessibility-focused node gets the same refresh, since it can differ
                    // from the input-focused node.
                    val accessibilityFocusNode = helper.currentNodes().get(helper.accessibilityFocusId) as NodeWithBounds?
                    if (accessibilityFocusNode != null) {
                        try {
                            val focusInfo = helper.accessibilityFocusInfo
                            if (focusInfo != null) {
                                val rect: Rect = helper.boundsInScreen(accessibilityFocusNode)
                                focusInfo.info.setBoundsInScreen(rect)
                            }
                        } catch (e: IllegalStateException) {
                            // The bounds stay as they were when they cannot be computed.
                        }
                    }
                    helper.view.invalidate()
                    val entry = helper.currentNodes().get(virtualViewId) as NodeWithBounds?
                    val layoutNode = entry?.semanticsNode?.layoutNode
                    // The ranges are stored and the scroll event sent only when the scrolled node
                    // is still in the current node map and has a layout node; otherwise the
                    // movement is not reported.
                    if (layoutNode != null) {
                        if (horizontal != null) helper.horizontalRanges.put(virtualViewId, horizontal)
                        if (vertical != null) helper.verticalRanges.put(virtualViewId, vertical)
                        helper.sendScrollEvent(layoutNode)
                    }
                }

                // The current values are saved after the comparison, even when the delta was 0, so
                // the next call measures its delta from this one.
                if (horizontal != null) {
                    observation.oldX = (horizontal.valueProvider as Function0<*>).invoke() as Float?
                }
                if (vertical != null) {
                    observation.oldY = (vertical.valueProvider as Function0<*>).invoke() as Float?
                }
                Unit
            }
            4 -> {
                (first as Channel<Any?>).trySend(second)
                Unit
            }
            5 -> {
                val node = first as ShapedBackground
                val shape = node.shape
                val drawScope = second as NodeDrawScope
                // Rebuilds the outline from the canvas size and layout direction, passing the draw
                // scope as the density, and stores it in node.outline.
                node.outline = shape.createOutline(drawScope.canvasScope.size(), drawScope.layoutDirection, drawScope)
                Unit
            }
            6 -> {
                val newValue = first as EditValue
                val textFieldState = second as MutableState<Any?>
                // Kind 6 writes the new edit value only when its selection or its composition
                // differs from the stored value; a value that differs only in other fields leaves
                // the state untouched.
                if (!TextSpanRange.rangesEqual(newValue.selection, (textFieldState.value as EditValue).selection) ||
                    newValue.composition != (textFieldState.value as EditValue).composition) {
                    textFieldState.value = newValue
                }
                Unit
            }
            7 -> {
                // Kind 7 resolves a rectangle: a non-null rectangle from the provider wins, and
                // otherwise the node's own bounds at the origin are used.
                val provider = first as Function0<*>?
                if (provider != null) {
                    val provided = provider.invoke() as androidx.compose.ui.geometry.Rect?
                    if (provided != null) {
                        return provided
                    }
                }

                var coordinates: CoordinatesNode? = second as CoordinatesNode
                if (!coordinates!!.node().isAttached) {
                    coordinates = null
                }
                if (coordinates != null) {
                    // A detached node yields null; an attached node with a measured size of 200×40
                    // gives Rect(0, 0, 200, 40).
                    androidx.compose.ui.geometry.Rect(Offset.Zero, coordinates.measuredSize.toSize())
                } else {
                    null
                }
            }
            8 -> {
                (first as CachedDrawNode).onBuildCache.invoke(second as CacheDrawScope)
                Unit
            }
            9 -> {
                (first as LayoutPlacer).placeChildren(second as Placeable.PlacementScope)
                Unit
            }
            10 -> {
                // Kind 10 builds a new key-to-index map each call from the nearest range currently
                // reported by the scroll position and the current content, then wraps both in an
                // item provider.
                val content = (first as State<Any?>).value as PageContent
                val state = second as ItemListState
                val keyIndexMap = KeyIndexMap((state.scrollPosition.nearestRangeState as State<*>).value as IntRange, content)
                PageItemProvider(state, content, keyIndexMap)
            }
            11 -> {
                // Kind 11 creates a layout for the owner with an empty map and the given config.
                PlacedLayout(first as LayoutOwner, emptyMap<Any?, Any?>(), second as LayoutConfig)
            }
            12 -> {
                // The placed callback fires only when one is registered, and it receives the
                // lookahead pass wrapped as coordinates.
                val listener = (first as ApproachNode).callbacks.placedCallback()
                if (listener != null) {
                    val pass = second as LookaheadPass
                    listener.invoke(LookaheadCoordinates(pass))
                }
                Unit
            }
            13 -> {
                // Kind 13 runs a placement pass for the children of the delegate's node, then
                // marks each child this pass skipped as not placed.
                val delegate = first as PassDelegate
                val layoutState = delegate.layoutState
                layoutState.nextPlaceOrder = 0
                val children = layoutState.node.childrenVector()
                val items = children.items
                val childCount = children.size
                for (index in 0 until childCount) {
                    val measurePassDelegate = (items[index] as UiNode).layoutState.passDelegate!!
                    // Each child keeps its old order as previousPlaceOrder and is reset to
                    // Int.MAX_VALUE, which the check after placement reads as not placed during
                    // this pass.
                    measurePassDelegate.previousPlaceOrder = measurePassDelegate.placeOrder
                    measurePassDelegate.placeOrder = Int.MAX_VALUE
                    // A child marked as used in the layout block is reset to NotUsed before
                    // placement.
                    if (measurePassDelegate.usage == UsageKind.InLayoutBlock) {
                        measurePassDelegate.usage = UsageKind.NotUsed
                    }
                }

                delegate.forEachChildDelegate(ChildPassActions.BEFORE_PLACE)
                val lookaheadDelegate = delegate.innerNode().lookaheadPass

                // With a lookahead pass present, each child's lookahead pass takes the parent's
                // placed flag for the duration of placeChildren.
                if (lookaheadDelegate != null) {
                    val previousIsPlaced = lookaheadDelegate.placed
                    val list = layoutState.node.children() as NodeList
                    val listSize = list.vector.size
                    for (index in 0 until listSize) {
                        (list.get(index) as UiNode).nodeChain.innerCoordinator.lookaheadPass()?.placed = previousIsPlaced
                    }
                }

                (second as PlaceableOwner).measureResult().placeChildren()
                // After placement, every child's lookahead placed flag is cleared.
                if (delegate.innerNode().lookaheadPass != null) {
                    val list = layoutState.node.children() as NodeList
                    val listSize = list.vector.size
                    for (index in 0 until listSize) {
                        (list.get(index) as UiNode).nodeChain.innerCoordinator.lookaheadPass()?.placed = false
                    }
                }

                val afterChildren = layoutState.node.childrenVector()
                val afterItems = afterChildren.items
                val afterCount = afterChildren.size
                for (index in 0 until afterCount) {
                    val childDelegate = (afterItems[index] as UiNode).layoutState.passDelegate!!
                    val previousOrder = childDelegate.previousPlaceOrder
                    val placeOrder = childDelegate.placeOrder

                    // Only children that had some other order before and stayed at Int.MAX_VALUE
                    // are marked; e.g. a previous order of 2 with a current MAX_VALUE triggers
                    // markNotPlaced, while a child at MAX_VALUE both times is left alone.
                    if (previousOrder != placeOrder && placeOrder == Int.MAX_VALUE) {
                        childDelegate.markNotPlaced(true)
                    }
                }

                // Child delegates get the after-place action only once the not-placed marks above
                // are set.
                delegate.forEachChildDelegate(ChildPassActions.AFTER_PLACE)
                Unit
            }
            14 -> {
                // Kind 14 passes each occupied element of the set to the sink's recordChange by
                // walking the set's metadata words directly.
                val set: ScatterSet<Any?> = first as MutableScatterSet<Any?>
                val sink = second as ChangeSink
                val elements = set.elements
                val metadata = set.metadata
                // The walk never reads the final metadata word, and with fewer than two words it
                // visits nothing.
                val lastWordIndex = metadata.size - 2
                if (lastWordIndex >= 0) {
                    var i = 0
                    // Each metadata word describes eight slots; a byte below 0x80 marks an occupied slot.
                    while (true) {
                        var word = metadata[i]

                        // A word is skipped whole when this test finds no occupied slot in it.
                        if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                            // slotCount is 8 while i < lastWordIndex. At i == lastWordIndex, (0).inv() ushr 31
                            // is 1, so the last word scans 7 slots.
                            val slotCount = 8 - ((i - lastWordIndex).inv() ushr 31)
                            for (k in 0 until slotCount) {
                                if ((word and 0xFFL) < 128L) {
                                    // Slot k of word i maps to element index i*8+k; e.g. word 2,
                                    // slot 3 reads elements[19].
                                    val key = elements[(i shl 3) + k]
                                    (sink as ChangeRecorder).recordChange(key)
                                }
                                // Shifting by 8 brings the next slot's byte into the low bits.
                                word = word shr 8
                            }
                            // Only the last word has slotCount != 8, so the scan ends after it.
                            if (slotCount != 8) break
                        }
                        if (i == lastWordIndex) break
                        i++
                    }
                }
                Unit
            }
            else -> {
                // The default branch computes an Offset for the dragged handle: the pointer x
                // clamped to the handle's line, paired with that line's vertical middle, or
                // otherwise the fallback position.
                val selectionManager = first as FieldSelectionManager
                val textFieldState = second as MutableState<Any?>
                // The packed field size holds the width in its high 32 bits, and a zero size turns
                // off the distance check below.
                val packedSize = (textFieldState.value as IntSize).packed
                val dragPosition = selectionManager.currentDragPosition()
                // Packed pair of float bits (x in the high half, y in the low half); this value is the fallback.
                var position = 9205357640488583168L
                if (dragPosition != null) {
                    val pointer = dragPosition.packed
                    val fieldState = selectionManager.fieldState
                    val currentText = if (fieldState != null) fieldState.textDelegate.text else null
                    // With no drag position or with empty text, the fallback is kept.
                    if (currentText != null && currentText.content.length != 0) {
                        val handle = selectionManager.draggingHandle.value as HandleKind?

                        val index = when (handle) {
                            null -> null
                            // The selection packs its start in the high 32 bits and its end in the
                            // low 32 bits; the cursor and start handles use the start, the end
                            // handle uses the end, and with no handle dragged the fallback is
                            // kept.
                            HandleKind.Cursor, HandleKind.SelectionStart -> (selectionManager.currentValue().selection shr 32).toInt()
                            HandleKind.SelectionEnd -> (selectionManager.currentValue().selection and 0xFFFFFFFFL).toInt()
                            else -> throw NoWhenBranchMatchedException()
                        }

                        if (index != null) {
                            val layoutState = selectionManager.fieldState
                            val layoutResult = layoutState?.layoutResult()
                            if (layoutResult != null) {
                                val textState = selectionManager.fieldState
                                val annotatedString = if (textState != null) textState.textDelegate.text else null
                                if (annotatedString != null) {
                                    // The handle's offset is mapped into the transformed text and
                                    // clamped to the range 0 to the text length.
                                    val targetOffset = selectionManager.offsetMapping.originalToTransformed(index)
                                        .coerceIn(0, annotatedString.content.length)
                                    // Only the pointer's x is used; it is converted to the field's
                                    // inner coordinates and read from the high 32 bits as float
                                    // bits.
                                    val pointerX = Float.fromBits((layoutResult.toInnerPosition(pointer) shr 32).toInt())
                                    val paragraph = layoutResult.paragraph
                                    val lines = paragraph.lines

                                    val lineIndex = lines.lineForOffset(targetOffset)

                                    val left = paragraph.lineLeft(lineIndex)
                                    val right = paragraph.lineRight(lineIndex)

                                    // The line's left and right can come in either order, so min
                                    // and max bound the clamp; e.g. left 120 and right 20 clamp an
                                    // x of 150 to 120.
                                    val clampedX = pointerX.coerceIn(minOf(left, right), maxOf(left, right))

                                    // The position is used only while the pointer stays within
                                    // half the field width of the clamped x, and the half width
                                    // uses integer division; e.g. with width 100 and clamped x
                                    // 120, a pointer at 160 (distance 40) passes, while one at 180
                                    // (distance 60) keeps the fallback.
                                    if (IntSize.packedEquals(packedSize, 0L) ||
                                        !(Math.abs(pointerX - clampedX) > (packedSize shr 32).toInt() / 2)) {
                                        val lineTop = lines.lineTop(lineIndex)
                                        // This is the line's vertical middle; e.g. top 10 and
                                        // bottom 30 give 20.
                                        val centerY = (lines.lineBottom(lineIndex) - lineTop) / 2 + lineTop
                                        // Packs x into the high 32 bits and y into the low 32
                                        // bits, masking y so that sign extension does not spill
                                        // into x.
                                        position = (clampedX.toRawBits().toLong() shl 32) or
                                            (centerY.toRawBits().toLong() and 0xFFFFFFFFL)
                                    }
                                }
                            }
                        }
                    }
                }

                Offset(position)
            }
        }
    }
}
