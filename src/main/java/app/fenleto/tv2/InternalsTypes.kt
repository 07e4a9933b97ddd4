@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import android.content.Context
import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EdgeEffect
import androidx.collection.MutableScatterSet
import androidx.collection.ScatterSet
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.node.OwnerScope
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.collection.MutableObjectIntMap
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Density
import java.util.function.Predicate
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.channels.SendChannel
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TargetBasedAnimation

// Own small types of the Compose UI internals that ComposeLambda, MultiActionLambda, SwitchLambda,
// EdgeStateLambda and ProgressTickLambda carry.

// EdgeStateLambda: a scroll node with its drag-event channel, its scrolling state and its overscroll edges.

class ScrollNode(@JvmField val events: SendChannel<Any?>?, @JvmField val scrollLogic: ScrollLogic, @JvmField val currentValue: Any?)

/** The signal sent when a drag is cancelled. */
class ScrollSignal private constructor() {
    companion object {
        val INSTANCE = ScrollSignal()
    }
}

class ScrollLogic(@JvmField val state: ScrollingState, @JvmField val overscroll: Any?)

fun interface ScrollingState {
    fun isScrolling(): Boolean
}

/** An overscroll effect drawn with the platform's edge effects. */
class EdgeOverscroll(@JvmField val edges: EdgeSet)

class EdgeSet(
    @JvmField val top: EdgeEffect?,
    @JvmField val bottom: EdgeEffect?,
    @JvmField val left: EdgeEffect?,
    @JvmField val right: EdgeEffect?,
)

// SwitchLambda.

fun interface ValueReceiver {
    fun receive(value: Any?)
}

typealias BasicValueReceiver = ValueReceiver

interface ContentEvent

fun interface ContentEventHandler {
    fun onEvent(event: ContentEvent)
}

class PredicateHolder(@JvmField val predicate: Predicate<Any?>?)


/** A Float that is read and written. */
class FloatCell(private var value: Float) {
    fun get(): Float = value

    fun set(newValue: Float) {
        value = newValue
    }
}

/** A scroll position in whole pixels, its maximum, and the sub-pixel rest not yet applied. */
class ScrollPosition(@JvmField val value: java.util.concurrent.atomic.AtomicInteger, @JvmField val maxValue: FloatCell) {
    @JvmField var accumulator = 0f
}

/** Maps an offset from one layout's coordinates to another's. */
class OffsetTransformer(@JvmField val from: LayoutCoordinates, @JvmField val to: LayoutCoordinates) {
    companion object {
        fun transform(transformer: OffsetTransformer, from: LayoutCoordinates, offset: Long, to: LayoutCoordinates): Long =
            to.localPositionOf(from, Offset(offset)).packedValue
    }
}

class SemanticsValueHolder(@JvmField val value: String)

object SemanticsSetters {
    fun setValue(receiver: SemanticsPropertyReceiver, value: String) {
        receiver.stateDescription = value
    }
}

typealias FloatProvider = () -> Float

/** A graphics layer's settings being written, with a bit per kind of setting that changed. */
class LayerScope(@JvmField val scope: GraphicsLayerScope) {
    val density: Density get() = scope
    var changedFlags = 0
    var clip: Boolean
        get() = scope.clip
        set(value) {
            scope.clip = value
        }
    var rotationZ: Float
        get() = scope.rotationZ
        set(value) {
            scope.rotationZ = value
        }

    fun setScaleX(value: Float) {
        scope.scaleX = value
    }

    fun setScaleY(value: Float) {
        scope.scaleY = value
    }

    fun setAlpha(value: Float) {
        scope.alpha = value
    }

    fun setShadowElevation(value: Float) {
        scope.shadowElevation = value
    }

    fun setCameraDistance(value: Float) {
        scope.cameraDistance = value
    }

    fun setShape(value: Shape) {
        scope.shape = value
    }

    fun setAmbientShadowColor(value: Color) {
        scope.ambientShadowColor = value
    }

    fun setSpotShadowColor(value: Color) {
        scope.spotShadowColor = value
    }
}

class LayerSettings(
    @JvmField val scaleX: Float,
    @JvmField val scaleY: Float,
    @JvmField val alpha: Float,
    @JvmField val shadowElevation: Float,
    @JvmField val rotationZ: Float,
    @JvmField val cameraDistance: Float,
    @JvmField val shape: Shape,
    @JvmField val clip: Boolean,
    val ambientShadowColor: Color,
    val spotShadowColor: Color,
)

fun interface Invalidatable {
    fun invalidate(reason: Int)
}

fun interface ItemSink {
    fun accept(item: Any?)
}

/** The values read in one observed scope, each with the token of the read. */

/** Records state reads per scope while a scope is being observed. */
class StateObserver {
    @JvmField val lock = Any()
    @JvmField var currentMap: ObservedScopeMap? = null
}

class ObservedScopeMap {
    @JvmField var currentScope: Any? = null
    @JvmField var currentToken = 0
    @JvmField var currentScopeReads: MutableObjectIntMap<Any?>? = null
    @JvmField val scopeToValues = HashMap<Any, MutableObjectIntMap<Any?>>()

    fun recordRead(value: Any?, token: Int, scope: Any, reads: MutableObjectIntMap<Any?>) {
        reads[value] = token
    }
}

class PendingAwait {
    @JvmField var continuation: CancellableContinuation<*>? = null
}


/** A node that hands its transform matrix to its owner while it is attached. */
class MeasuredNode(@JvmField val owner: MatrixOwner?) {
    fun isAttached(): Boolean = owner != null
}

fun interface MatrixOwner {
    fun applyMatrix(node: MeasuredNode, matrix: FloatArray)
}

object OwnerLookup {
    fun requireOwner(node: MeasuredNode): MatrixOwner = node.owner ?: throw IllegalStateException("Node is not attached")
}

/** A drag offset clamped between 0 and a limit. */
class BoundedOffset(@JvmField val offset: FloatCell, @JvmField val limit: FloatCell)

// ComposeLambda.

/** The Compose host view whose Android composition locals kind 0 provides. */

/** Entries whose keys are known already are not inserted again. */
class EntryFilter(@JvmField val knownKeys: Collection<Any?>)

class ListEntry(@JvmField val key: Any?)

/** A list of entries that signals each insertion on its change channel. */
class ListUpdater(@JvmField val changes: SendChannel<Unit>) {
    @JvmField val entries = ArrayList<ListEntry>()

    fun insert(index: Int, entry: ListEntry) {
        entries.add(index, entry)
    }
}

/** Where a popup's content sits: whether its position can be computed yet, and the content's measured size. */
class PlacementState(@JvmField val canCalculatePosition: Boolean) {
    var popupContentSize: IntSize? = null
}

/** Records the popup content's size once it is measured. */
class PlacementLayoutLambda(@JvmField val state: PlacementState, @JvmField val kind: Int) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        state.popupContentSize = size
    }
}


/** Measures every child with the incoming constraints, takes the largest size and places them all at the origin. */
object SingleChildMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val placeables = measurables.map { it.measure(constraints) }
        val width = placeables.maxOfOrNull { it.width } ?: constraints.minWidth
        val height = placeables.maxOfOrNull { it.height } ?: constraints.minHeight
        return layout(width, height) { placeables.forEach { it.place(0, 0) } }
    }
}


/** A composable lambda with a receiver scope: (scope, composer, changed). */
typealias ComposableBlock = Function3<Any?, Composer, Int, Unit>

interface ContentItem

/** Draws an item. */
fun interface ItemRenderer {
    fun render(item: ContentItem, composer: Composer, changed: Int)
}

/** What is shown for an item. */
fun interface ItemActions {
    fun show(item: ContentItem, composer: Composer, changed: Int)
}

/** The content of an item's layout: the item's actions show the item. */
class ItemContentLambda(@JvmField val kind: Int, @JvmField val actions: ItemActions, @JvmField val item: ContentItem) : ComposableBlock {
    override fun invoke(scope: Any?, composer: Composer, changed: Int) {
        actions.show(item, composer, changed)
    }
}

object ItemLayouts {
    /** Runs the item's content with the item as its scope. */
    fun itemLayout(item: ContentItem, content: ComposableBlock, composer: Composer, changed: Int) {
        content.invoke(item, composer, changed)
    }
}


class ChangeSource(@JvmField val events: SendChannel<Any?>?)

/** A drag delta, packed as an Offset. */
class OffsetEvent(@JvmField val offset: Long)

class VisibilityToggle(@JvmField val visible: State<Boolean>)

/** The items of a lazy layout and the holder that keeps each item's saved state. */
class ItemProvider(@JvmField val itemsFactory: () -> LazyLayoutItemProvider, @JvmField val itemScope: SaveableStateHolder)


/** The slot of one item: the index it was last found at, and its key. */
class ItemSlot(@JvmField var index: Int, @JvmField val key: Any?) {
    @JvmField var disposed = false
}

/** Kind 19: once the slot's effect leaves the composition, the slot is marked disposed. */
class SlotLambda(@JvmField val kind: Int, @JvmField val slot: ItemSlot) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose { slot.disposed = true }
}


/** The measure scope of a lazy layout: its items, over the subcompose scope. */
class ItemMeasureScope(@JvmField val provider: ItemProvider, @JvmField val scope: SubcomposeMeasureScope) : MeasureScope by scope


/** The values that a composition-local provider provides. */
class LocalValues(@JvmField val values: Array<ProvidedValue<*>>)


/** The factory of a composed modifier: padding for the title's insets. */
class TitleKeyLambda(@JvmField val kind: Int, @JvmField val title: WindowInsets) : Function3<Modifier, Composer, Int, Modifier> {
    override fun invoke(modifier: Modifier, composer: Composer, changed: Int): Modifier = modifier.windowInsetsPadding(title)
}


/** Sets the indicator layer's alpha to the state's value. */
class IndicatorLayerLambda(@JvmField val state: State<Float>, @JvmField val kind: Int) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = state.value
    }
}

class IndicatorColors(val color: Color)

typealias DrawBlock = () -> Unit

/** A node with an owner while it is attached. */
class OwnedNode(@JvmField val owner: Any?) {
    fun isAttached(): Boolean = owner != null
}

object NodeOwners {
    fun requireOwner(node: OwnedNode): Any = node.owner ?: throw IllegalStateException("Node is not attached")
}

/** Draws a layout node on a canvas and layer; reads made while drawing are observed. */
class NodeWrapper(@JvmField val layoutNode: OwnedNode) : OwnerScope {
    @JvmField var canvas: Canvas? = null
    @JvmField var layer: GraphicsLayer? = null
    @JvmField var drawPending = false

    override val isValidOwnerScope: Boolean get() = layoutNode.isAttached()

    companion object {
        /** A changed read marks the drawing as pending again. */
        val drawObserverBlock: (NodeWrapper) -> Unit = { it.drawPending = true }
    }
}

// ProgressTickLambda: a progress counter's flags under the names the tick uses.

/** A sampled time that overrides the frame time. */

/** The counter restarts its own time on the next frame. */
var ProgressCounter.dirty: Boolean
    get() = isPending
    set(value) {
        isPending = value
    }

var ProgressCounter.finished: Boolean
    get() = isComplete
    set(value) {
        isComplete = value
    }

val ProgressCounter.source: TargetBasedAnimation<Any?, AnimationVector> get() = job!!

// MultiActionLambda.

/** A view hosting a composition, with the group its embedded Android views live in. */
open class HostView(context: Context) : View(context) {
    val androidViewsHandler = ViewsHandler(context)

    companion object {
        /** The plain view's key dispatch. */
        fun handleKeyEvent(view: HostView, event: KeyEvent): Boolean = view.dispatchKeyEvent(event)

        fun handleMotionEvent(event: MotionEvent, view: HostView): Boolean = view.dispatchGenericMotionEvent(event)
    }
}


/** The group of embedded Android views, each paired with its layout node both ways. */
class ViewsHandler(context: Context) : ViewGroup(context) {
    val layoutNodeToHolder = HashMap<Any?, View>()
    val holderToLayoutNode = HashMap<View, Any?>()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

/** The last scroll values read for a semantics node's scroll ranges. */
class ScrollObservation(@JvmField val nodeId: Int, @JvmField val horizontalRange: ScrollAxisRange?, @JvmField val verticalRange: ScrollAxisRange?) {
    @JvmField var oldX: Float? = null
    @JvmField var oldY: Float? = null
}

class FocusedNodeInfo(@JvmField val info: AccessibilityNodeInfo)

class NodeWithBounds(@JvmField val semanticsNode: SemanticsNodeRef?)

class SemanticsNodeRef(@JvmField val layoutNode: Any?)

/** The accessibility side of a host view: its nodes, the focused ones, and the scroll events it sends. */
abstract class AccessibilityHelper(@JvmField val view: View) {
    @JvmField var inputFocusId = Int.MIN_VALUE
    @JvmField var accessibilityFocusId = Int.MIN_VALUE
    @JvmField var inputFocusInfo: FocusedNodeInfo? = null
    @JvmField var accessibilityFocusInfo: FocusedNodeInfo? = null
    @JvmField val horizontalRanges = HashMap<Int, ScrollAxisRange>()
    @JvmField val verticalRanges = HashMap<Int, ScrollAxisRange>()

    abstract fun toVirtualViewId(id: Int): Int

    abstract fun currentNodes(): Map<Int, NodeWithBounds>

    abstract fun boundsInScreen(node: NodeWithBounds): Rect

    abstract fun sendScrollEvent(layoutNode: Any)
}

/** A background whose outline is built from its shape. */
class ShapedBackground(@JvmField val shape: Shape) {
    @JvmField var outline: Outline? = null
}

fun interface CanvasSize {
    fun size(): Size
}

interface NodeDrawScope : Density {
    val canvasScope: CanvasSize
    val layoutDirection: LayoutDirection
}

typealias EditValue = EditorValue


/** A layout's coordinates: its modifier node and its measured size. */
class CoordinatesNode(private val node: Modifier.Node, val measuredSize: IntSize) {
    fun node(): Modifier.Node = node
}


class CachedDrawNode(@JvmField val onBuildCache: (CacheDrawScope) -> Any?)


fun interface LayoutPlacer {
    fun placeChildren(context: Placeable.PlacementScope)
}


/** The content of a lazy list: its item count and a key per index. */
class PageContent(@JvmField val keys: List<Any?>)

/** The scroll position of a lazy list, with the range of indices near it. */
class ItemScrollPosition(@JvmField val nearestRangeState: State<IntRange>)

class ItemListState(@JvmField val scrollPosition: ItemScrollPosition)

/** The keys of the items in a range, by index. */
class KeyIndexMap(range: IntRange, content: PageContent) {
    val indexByKey: Map<Any?, Int> = range.filter { it < content.keys.size }.associateBy { content.keys[it] }
}

class PageItemProvider(@JvmField val state: ItemListState, @JvmField val content: PageContent, @JvmField val keyIndexMap: KeyIndexMap)

interface LayoutOwner

interface LayoutConfig

/** A layout's result: its owner, its alignment lines and its configuration. */
class PlacedLayout(@JvmField val owner: LayoutOwner, @JvmField val alignmentLines: Map<Any?, Any?>, @JvmField val config: LayoutConfig)

class LookaheadPass

class LookaheadCoordinates(@JvmField val pass: LookaheadPass)

fun interface PlacementCallbacks {
    fun placedCallback(): ((LookaheadCoordinates) -> Unit)?
}

class ApproachNode(@JvmField val callbacks: PlacementCallbacks)

// The placement pass of a layout node's children (kind 13).

enum class UsageKind { InLayoutBlock, NotUsed }

/** A child's measure and place bookkeeping. */
class MeasurePassDelegate {
    @JvmField var placeOrder = Int.MAX_VALUE
    @JvmField var previousPlaceOrder = Int.MAX_VALUE
    @JvmField var usage = UsageKind.NotUsed
    @JvmField var isPlaced = true
    @JvmField var usedDuringParentLayout = false
    @JvmField var previousUsedDuringParentLayout = false

    fun markNotPlaced(inSubtree: Boolean) {
        isPlaced = false
    }
}

/** Applied to every child's pass delegate before and after the children are placed. */
class ChildPassActions(@JvmField val apply: (MeasurePassDelegate) -> Unit) {
    companion object {
        val BEFORE_PLACE = ChildPassActions { it.usedDuringParentLayout = false }
        val AFTER_PLACE = ChildPassActions { it.previousUsedDuringParentLayout = it.usedDuringParentLayout }
    }
}

class LayoutState(@JvmField val node: UiNode) {
    @JvmField var nextPlaceOrder = 0
    @JvmField var passDelegate: MeasurePassDelegate? = MeasurePassDelegate()
}

/** The lookahead pass of a coordinator, placed or not. */
class LookaheadPlacement {
    @JvmField var placed = false
}

class InnerCoordinator {
    @JvmField var lookaheadPass: LookaheadPlacement? = null

    fun lookaheadPass(): LookaheadPlacement? = lookaheadPass
}

class NodeChain {
    @JvmField val innerCoordinator = InnerCoordinator()
}

class NodeList(@JvmField val vector: MutableVector<UiNode>) {
    fun get(index: Int): UiNode = vector[index]
}

/** A layout node and its children. */
class UiNode(vararg children: UiNode) {
    private val childNodes = mutableVectorOf(*children)
    @JvmField val layoutState = LayoutState(this)
    @JvmField val nodeChain = NodeChain()

    fun childrenVector(): MutableVector<UiNode> = childNodes

    fun children(): NodeList = NodeList(childNodes)
}

fun interface PlacementResult {
    fun placeChildren()
}

fun interface PlaceableOwner {
    fun measureResult(): PlacementResult
}

/** Lays out a node's children: its bookkeeping, its coordinator, and each child's delegate. */
class PassDelegate(@JvmField val layoutState: LayoutState) {
    fun forEachChildDelegate(action: ChildPassActions) {
        layoutState.node.childrenVector().forEach { child -> child.layoutState.passDelegate?.let(action.apply) }
    }

    fun innerNode(): InnerCoordinator = layoutState.node.nodeChain.innerCoordinator
}


interface ChangeSink

fun interface ChangeRecorder : ChangeSink {
    fun recordChange(element: Any?)
}

// The text field magnifier's centre (the last kind).


enum class HandleKind { Cursor, SelectionStart, SelectionEnd }

interface TextLines {
    fun lineForOffset(offset: Int): Int

    fun lineTop(line: Int): Float

    fun lineBottom(line: Int): Float
}

interface ParagraphLayout {
    val lines: TextLines

    fun lineLeft(line: Int): Float

    fun lineRight(line: Int): Float
}

/** A text field's laid-out text, placed at an offset inside the field's decoration. */
class FieldLayout(@JvmField val paragraph: ParagraphLayout, private val innerOffset: Offset) {
    fun toInnerPosition(position: Long): Long = (Offset(position) - innerOffset).packedValue
}

class TextDelegate(@JvmField val text: LayoutText)

class SelectionFieldState(@JvmField val textDelegate: TextDelegate, private val layout: FieldLayout?) {
    fun layoutResult(): FieldLayout? = layout
}

/** The selection of a text field: its value, the handle being dragged and where. */
class FieldSelectionManager(
    @JvmField val fieldState: SelectionFieldState?,
    @JvmField val draggingHandle: State<HandleKind?>,
    @JvmField val offsetMapping: OffsetMap,
    private val value: EditorValue,
    private val dragPosition: Offset?,
) {
    fun currentValue(): EditorValue = value

    fun currentDragPosition(): Offset? = dragPosition
}
