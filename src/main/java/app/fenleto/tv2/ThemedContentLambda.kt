/*
 * Composable body that animates a colour from the toggle state and provides it as
 * LocalContentColor to the wrapped content inside one box layout node. When the composer can skip
 * unchanged input, nothing is emitted again. Otherwise it picks a target colour, animates towards
 * it and may clear child semantics. It then creates or reuses the node, updates its measure
 * policy, locals, key hash and modifier, and runs the content inside it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.ui.semantics.ClearAndSetSemanticsElement
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.LocalContentColor
import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ComposeUiNode

class ThemedContentLambda(
    val colors: ToggleColors,
    val enabled: Boolean,
    val selected: Boolean,
    val content: Function2<*, *, *>?,
    val showContent: Boolean,
    val modifier: ComposableBody,
) : Lambda<Unit>(2),
    Function2<Any?, Any?, Unit> {
    override fun invoke(composerValue: Any?, changedValue: Any?): Unit {
        val composer = composerValue as Composer
        if (((changedValue as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val bgWhenOff = colors.uncheckedColor
            // An unselected toggle always animates to uncheckedColor. A selected, enabled one goes
            // to checkedColor, and a selected, disabled one to disabledCheckedColor.
            val fgWhenOn = if (enabled) colors.checkedColor else colors.disabledCheckedColor
            val animatedColor = ColorAnimations.animate(
                if (!selected) bgWhenOff else fgWhenOn,
                UiHelpers.tweenSpec(100, 6, null),
                composer
            )
            var contentModifier: Modifier = Modifier
            // Semantics are cleared only when content is non-null and either showContent or
            // enabled is true; otherwise the plain Modifier is used.
            if (content != null) {
                if (showContent || enabled) {
                    val clearBlock = SemanticsBlocks.clearAll
                    val semanticsProperties = SemanticsIds.nextId
                    contentModifier = ClearAndSetSemanticsElement(clearBlock)
                }
            }

            // Emits a layout node with the box policy, locals and modifier.
            val policy = Boxes.boxMeasurePolicy(Alignment.TopStart, false)
            val keyHash = composer.compoundKeyHash
            val locals = composer.currentCompositionLocalMap
            val materialized = UiHelpers.materializeModifier(composer, contentModifier)
            val factory = ComposeUiNode.Constructor
            // startReusableNode here and endNode below must stay paired. The node is created only
            // while inserting and reused otherwise.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            ComposeKit.updateNode(policy, ComposeUiNode.SetMeasurePolicy, composer)
            ComposeKit.updateNode(locals, ComposeUiNode.SetResolvedCompositionLocals, composer)
            val keyHashSetter = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written on insert, or when the remembered value differs, so an
            // unchanged hash is not written again on every recomposition.
            if (composer.inserting || composer.rememberedValue() != Integer.valueOf(keyHash)) {
                ComposeSupport.applyCompositeKeyHash(keyHash, composer, keyHash, keyHashSetter)
            }
            ComposeKit.updateNode(materialized, ComposeUiNode.SetModifier, composer)
            val provider = LocalContentColor
            val colorValue = (animatedColor.value as Color).packed
            UiHelpers.provideContent(provider.provides(UiColor(colorValue)), modifier, composer, 8)
            composer.endNode()
        }
    }
}
