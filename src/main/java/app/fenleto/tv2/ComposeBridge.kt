@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.ScopeUpdateScope
import androidx.compose.runtime.Updater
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
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.atomic.AtomicInteger
import androidx.compose.runtime.Composer

/**
 * Runs a real @Composable from composer-level code: the lambda compiles to a Function2 taking the
 * composer and the changed flags.
 */
@Suppress("UNCHECKED_CAST")
fun <T> bridge(composer: Composer, changed: Int, content: @Composable () -> T): T =
    (content as Function2<Composer, Int, T>).invoke(composer, changed)

// Runtime: the Composer under the names the files use, and its renamed members.


/** The restart block of a scope; it is only ever set. */
var ScopeUpdateScope.updateBlock: Function2<*, *, *>
    get() = throw UnsupportedOperationException("updateBlock is write-only")
    @Suppress("UNCHECKED_CAST")
    set(block) = updateScope(block as (Composer, Int) -> Unit)

object RuntimeKit {
    /** No counterpart is needed on the real runtime. */
    fun prepareState() {}
}

object Effects {
    fun launchedEffect(key: Any?, block: Function2<*, *, *>, composer: Composer) =
        bridge(composer, 0) { LaunchedEffect(key, suspendBlock(block)) }

    fun launchedEffect3(key1: Any?, key2: Any?, key3: Any?, block: Function2<*, *, *>, composer: Composer) =
        bridge(composer, 0) { LaunchedEffect(key1, key2, key3, suspendBlock(block)) }

    /** The scope rememberCoroutineScope makes: the composition's context with a job of its own. */
    fun createCompositionScope(context: CoroutineContext, composer: Composer): CoroutineScope =
        createCompositionCoroutineScope(context, composer)

    @Suppress("UNCHECKED_CAST")
    private fun suspendBlock(block: Function2<*, *, *>) = block as suspend CoroutineScope.() -> Unit
}

object ContentKit {
    fun composableLambda(key: Int, block: Any, composer: Composer): ComposableLambda =
        androidx.compose.runtime.internal.composableLambda(composer, key, true, block)
}

// Nodes and layout: the ComposeUiNode setters and the Updater.

typealias ComposableBody = @Composable () -> Unit
internal typealias NodeFactory = () -> ComposeUiNode
internal typealias NodeSetter = Function2<ComposeUiNode, *, Unit>

object ModifierUtils

/** Updater.set on the node being emitted. */
@Suppress("UNCHECKED_CAST")
internal fun ComposeKit.updateNode(value: Any?, setter: NodeSetter, composer: Composer) =
    Updater<ComposeUiNode>(composer).set(value, setter as ComposeUiNode.(Any?) -> Unit)

object ComposeSupport {
    /** What Updater.set(Int, block) does once the hash differs: remember it and apply it to the node. */
    @Suppress("UNCHECKED_CAST")
    internal fun applyCompositeKeyHash(keyHash: Int, composer: Composer, value: Int, setter: NodeSetter) {
        composer.updateRememberedValue(keyHash)
        composer.apply(value, setter as ComposeUiNode.(Int) -> Unit)
    }

    fun illegalState(message: String): IllegalStateException = IllegalStateException(message)
}

object UiKit

/** The inset sides a padding applies to. */
class InsetsSides(val kind: Int, val sides: Int)

object InsetsSource {
    val navigationBars = "navigationBars"
}

object SemanticsBlocks {
    val clearAll: SemanticsPropertyReceiver.() -> Unit = {}
}

object SemanticsIds {
    private val counter = AtomicInteger(0)
    val nextId: Int get() = counter.incrementAndGet()
}

object UiHelpers {
    fun materializeModifier(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)

    /** A colour from ARGB bits, packed as its Color.value. */
    fun colorFromInt(argb: Int): Long = Color(argb).packed

    fun colorFromLong(argb: Long): Long = Color(argb).packed

    fun insetsPadding(modifier: Modifier, source: Any, sides: InsetsSides): Modifier = modifier.navigationBarsPadding()

    fun backHandler(enabled: Boolean, onBack: Function0<*>, composer: Composer, changed: Int) =
        bridge(composer, 0) { BackHandler(enabled) { onBack() } }

    fun favoriteIcon(): ImageVector = Icons.Rounded.Favorite

    fun provideContent(value: ProvidedValue<*>, content: ComposableBody, composer: Composer, changed: Int) =
        bridge(composer, 0) { CompositionLocalProvider(value, content) }

    /** tween(durationMillis) with the delay and easing left at their defaults (mask 6). */
    fun <T> tweenSpec(durationMillis: Int, defaults: Int, easing: Easing?): AnimationSpec<T> =
        tween(durationMillis, easing = easing ?: FastOutSlowInEasing)
}

// Colours.


val Color.packed: Long get() = value.toLong()

object ColorAnimations {
    fun animate(target: Color, spec: AnimationSpec<Color>, composer: Composer): State<Color> =
        bridge<State<Color>>(composer, 0) { animateColorAsState(target, spec) }
}

/** The three colours of a toggle's content: off, on, and on while disabled. */
class ToggleColors(val uncheckedColor: Color, val checkedColor: Color, val disabledCheckedColor: Color)
