package app.fenleto.tv2

import android.widget.EdgeEffect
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

typealias StateCollection = Collection<*>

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
            to.localPositionOf(from, PackedOffset(offset)).packedValue
    }
}

typealias SemanticsReceiver = SemanticsPropertyReceiver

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
typealias ReadSet = MutableObjectIntMap<Any?>

/** Records state reads per scope while a scope is being observed. */
class StateObserver {
    @JvmField val lock = Any()
    @JvmField var currentMap: ObservedScopeMap? = null
}

class ObservedScopeMap {
    @JvmField var currentScope: Any? = null
    @JvmField var currentToken = 0
    @JvmField var currentScopeReads: ReadSet? = null
    @JvmField val scopeToValues = HashMap<Any, ReadSet>()

    fun recordRead(value: Any?, token: Int, scope: Any, reads: ReadSet) {
        reads[value] = token
    }
}

class PendingAwait {
    @JvmField var continuation: CancellableContinuation<*>? = null
}

typealias LayerMatrix = Matrix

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
