@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.MotionDurationScale
import kotlin.coroutines.CoroutineContext
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.NoInspectorInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.popup
import androidx.compose.ui.semantics.selectableGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.Density

// Real Compose API under the names ComposeLambda, MultiActionLambda, SwitchLambda, EdgeStateLambda and
// ProgressTickLambda use.


val Offset.packed: Long get() = packedValue

/** Pixels per dp. */
fun Density.scale(): Float = density

// ComposeLambda.

object SemanticsModifiers {
    fun semantics(modifier: Modifier, mergeDescendants: Boolean, properties: SemanticsPropertyReceiver.() -> Unit): Modifier =
        modifier.semantics(mergeDescendants, properties)
}

/** A popup's content is marked as a popup. */
val SemanticsBlocks.contentBlock: SemanticsPropertyReceiver.() -> Unit get() = { popup() }

object TitleSemanticsBlocks {
    val titleBlock: SemanticsPropertyReceiver.() -> Unit = { selectableGroup() }
}

/** Material3 Button's minimum size. */
/** The navigation bar's height and the space between its items (Material3's values). */
object TitleBarDefaults {
    val minHeight: Dp = 80.dp
    const val spacing = 8f
}

object TitleDefaults {
    val defaults = NavigationBarDefaults
}

/** The navigation bar item indicator's size (Material3's values). */
object IndicatorDefaults {
    val size = DpSize(64.dp, 32.dp)
}

val Arrangements.rowArrangement: Arrangement.Horizontal get() = Arrangement.Center

/** The Arrangement object itself, whose spacedBy is called next. */
val Arrangements.baseArrangement: Arrangement get() = Arrangement

object EventKeys {
    val primary: InspectorInfo.() -> Unit = NoInspectorInfo
}

/** A composed modifier: the factory builds the modifier in the composition of each element it is used in. */
@Suppress("UNCHECKED_CAST")
fun ModifierUtils.withKeyHandler(modifier: Modifier, inspectorInfo: InspectorInfo.() -> Unit, factory: Function3<Modifier, Composer, Int, Modifier>): Modifier =
    modifier.composed(inspectorInfo, factory as @Composable Modifier.() -> Modifier)

/** Material3's shape for a shape token; token 5 is the full corner. */
fun Shapes.themeShape(token: Int, composer: Composer): Shape = CircleShape

fun Boxes.emptyBox(modifier: Modifier, composer: Composer, changed: Int) = box(modifier, composer, changed)

/** The canvas composable: a box of the modifier's size drawn by onDraw. */
object BasicLayouts {
    @Suppress("UNCHECKED_CAST")
    fun boxWithContent(modifier: Modifier, onDraw: Function1<*, *>, composer: Composer, changed: Int) =
        bridge(composer, 0) { Canvas(modifier, onDraw as DrawScope.() -> Unit) }

    /** The content stacked in one layout at the origin, as large as its largest child (a dialog's layout). */
    @Suppress("UNCHECKED_CAST")
    fun layoutWithContent(modifier: Modifier, content: Function2<Composer, Int, Unit>, composer: Composer, changed: Int) =
        bridge(composer, 0) { Layout(content as @Composable () -> Unit, modifier, SingleChildMeasurePolicy) }
}

/** The reusable group that ReusableContentHost opens, keyed on whether the content is active. */
fun Composer.startKeyGroup(active: Boolean) = startReusableGroup(207, active)

@Suppress("UNCHECKED_CAST")
object ComposableLambdas {
    fun remember(key: Int, block: Any, composer: Composer): ComposableBlock = ContentKit.composableLambda(key, block, composer) as ComposableBlock
}

object ChangeTracking {
    fun track(tracker: VelocityTracker, change: PointerInputChange) = tracker.addPointerInputChange(change)
}

fun LazyLayoutItemProvider.count(): Int = itemCount

fun LazyLayoutItemProvider.keyAt(index: Int): Any = getKey(index)

fun LazyLayoutItemProvider.indexOf(key: Any?): Int = getIndex(key!!)

/** One lazy item in its saved-state slot, as the lazy layouts compose it. */
fun ComposeSupport.renderItem(items: LazyLayoutItemProvider, scope: SaveableStateHolder, index: Int, key: Any?, composer: Composer, changed: Int) =
    bridge(composer, 0) { scope.SaveableStateProvider(key!!) { items.Item(index, key) } }

@Suppress("UNCHECKED_CAST")
fun Effects.disposableEffect(key: Any?, effect: Function1<*, *>, composer: Composer) =
    bridge(composer, 0) { DisposableEffect(key, effect as DisposableEffectScope.() -> DisposableEffectResult) }

object ProvidedValues {
    fun provide(values: Array<ProvidedValue<*>>, content: ComposableBlock, composer: Composer, changed: Int) =
        bridge(composer, 0) { CompositionLocalProvider(*values) { content(null, currentComposer, 0) } }
}

// ProgressTickLambda.

val MutableVector<*>.count: Int get() = size

val <T> MutableVector<T>.items: Array<T?> get() = content

/** The animation duration scale of the context (1 when none is set). */
val CoroutineContext.frameTime: Float get() = this[MotionDurationScale]?.scaleFactor ?: 1f

val <T, V : AnimationVector> TargetBasedAnimation<T, V>.initial: T get() = initialValue

fun <T, V : AnimationVector> TargetBasedAnimation<T, V>.valueAt(playTimeNanos: Long): T = getValueFromNanos(playTimeNanos)

fun <T, V : AnimationVector> TargetBasedAnimation<T, V>.isFinished(playTimeNanos: Long): Boolean = isFinishedFromNanos(playTimeNanos)

// MultiActionLambda.

val ScrollAxisRange.valueProvider: () -> Float get() = value

object TextSpanRange {
    fun rangesEqual(first: Long, second: Long): Boolean = TextRangeValue(first) == TextRangeValue(second)
}

val IntSize.packed: Long get() = packedValue

fun IntSize.Companion.packedEquals(first: Long, second: Long): Boolean = IntSize(first) == IntSize(second)

fun OffsetMap.originalToTransformed(offset: Int): Int = toTransformed(offset)
