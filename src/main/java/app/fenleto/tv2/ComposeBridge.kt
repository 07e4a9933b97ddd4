@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.ScopeUpdateScope
import androidx.compose.runtime.Updater
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs a real @Composable from composer-level code: the lambda compiles to a Function2 taking the
 * composer and the changed flags.
 */
@Suppress("UNCHECKED_CAST")
fun <T> bridge(composer: Composer, changed: Int, content: @Composable () -> T): T =
    (content as Function2<Composer, Int, T>).invoke(composer, changed)

// Runtime: the Composer under the names the files use, and its renamed members.

typealias UiComposer = Composer
typealias EmptyMarker = Any

object ComposerMarkers {
    val empty: Any = Composer.Empty
}

fun Composer.isSkipping(): Boolean = skipping

fun Composer.currentLocalMap(): CompositionLocalMap = currentCompositionLocalMap

/** On the real composer, end(true) closes a node and end(false) a replace group. */
fun Composer.end(isNode: Boolean) = if (isNode) endNode() else endReplaceGroup()

/** The restart block of a scope; it is only ever set. */
var ScopeUpdateScope.updateBlock: (Composer, Int) -> Unit
    get() = throw UnsupportedOperationException("updateBlock is write-only")
    set(block) = updateScope(block)

object ChangedFlags {
    fun update(flags: Int): Int = updateChangedFlags(flags)
}

// Nodes and layout: the ComposeUiNode setters and the Updater.

typealias UiModifier = Modifier
typealias ComposableBody = @Composable () -> Unit

object ModifierCompanion {
    val instance: Modifier = Modifier
}

object ModifierUtils {
    fun materialize(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)
}

object NodeUpdaters {
    internal val factory = ComposeUiNode.Constructor
    internal val setPolicy = ComposeUiNode.SetMeasurePolicy
    internal val setLocals = ComposeUiNode.SetResolvedCompositionLocals
    internal val setKeyHash = ComposeUiNode.SetCompositeKeyHash
    internal val setModifier = ComposeUiNode.SetModifier
}

object ComposeUtils {
    internal fun <T> setNodeValue(value: T, setter: ComposeUiNode.(T) -> Unit, composer: Composer) =
        Updater<ComposeUiNode>(composer).set(value, setter)
}

object CommonOps {
    /** What Updater.set(Int, block) does once the hash differs: remember it and apply it to the node. */
    internal fun updateCompoundHash(keyHash: Int, composer: Composer, value: Int, setter: ComposeUiNode.(Int) -> Unit) {
        composer.updateRememberedValue(keyHash)
        composer.apply(value, setter)
    }
}

object BoxLayouts {
    fun measurePolicy(alignment: Alignment, propagateMinConstraints: Boolean): MeasurePolicy =
        maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints)
}

object Alignments {
    val topStart: Alignment = Alignment.TopStart
}

object SemanticsBlocks {
    val clearAll: SemanticsPropertyReceiver.() -> Unit = {}
}

object SemanticsIds {
    private val counter = AtomicInteger(0)
    val nextId: Int get() = counter.incrementAndGet()
}

object UiHelpers {
    fun provideContent(value: ProvidedValue<*>, content: ComposableBody, composer: Composer, changed: Int) =
        bridge(composer, 0) { CompositionLocalProvider(value, content) }

    /** tween(durationMillis) with the delay and easing left at their defaults (mask 6). */
    fun <T> tweenSpec(durationMillis: Int, defaults: Int, easing: Easing?): AnimationSpec<T> =
        tween(durationMillis, easing = easing ?: FastOutSlowInEasing)
}

// Colours.

typealias ColorValue = Color

/** A colour from its ARGB bits, and back. */
fun ColorValue(packed: Long): Color = Color(packed)

val Color.packed: Long get() = toArgb().toLong() and 0xffffffffL

object ColorAnimations {
    fun animate(target: Color, spec: AnimationSpec<Color>, composer: Composer): State<Color> =
        bridge<State<Color>>(composer, 0) { animateColorAsState(target, spec) }
}

object ContentLocals {
    val contentColor = LocalContentColor
}

/** The three colours of a toggle's content: off, on, and on while disabled. */
class ToggleColors(val uncheckedColor: Color, val checkedColor: Color, val disabledCheckedColor: Color)
