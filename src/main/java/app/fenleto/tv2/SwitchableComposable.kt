/*
 * Composable body that renders MenuUi.menuContent with the stored arguments, in one of two modes
 * chosen by the public constructor that built it. Mode 0 passes fixed flags and can skip the whole
 * group when nothing changed. Mode 1 always calls menuContent, with flags from updateChangedFlags.
 * Every stored value except mode is forwarded unchanged in constructor order, followed by the
 * composer and the flags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import kotlin.jvm.internal.Lambda
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.runtime.updateChangedFlags

class SwitchableComposable private constructor(
    val mode: Int,
    val density: Modifier,
    val style: MutableTransitionState<Boolean>,
    val content: MutableState<TransformOrigin>,
    val colors: ScrollState,
    val typography: Shape,
    val offset: Long,
    val startPadding: Float,
    val endPadding: Float,
    val modifier: ComposableBody,
) : Lambda<Unit>(2),
    Function2<Any?, Any?, Unit> {

    /**
     * Builds mode 0, the variant that can skip.
     */
    constructor(
        density: Modifier,
        style: MutableTransitionState<Boolean>,
        content: MutableState<TransformOrigin>,
        colors: ScrollState,
        typography: Shape,
        offset: Long,
        startPadding: Float,
        endPadding: Float,
        modifier: ComposableBody,
    ) : this(0, density, style, content, colors, typography, offset, startPadding, endPadding, modifier)

    // The trailing flags value is not stored; it only selects the second mode.
    constructor(
        density: Modifier,
        style: MutableTransitionState<Boolean>,
        content: MutableState<TransformOrigin>,
        colors: ScrollState,
        typography: Shape,
        offset: Long,
        startPadding: Float,
        endPadding: Float,
        modifier: ComposableBody,
        flags: Int,
    ) : this(1, density, style, content, colors, typography, offset, startPadding, endPadding, modifier)

    override fun invoke(composerValue: Any?, changedValue: Any?): Unit {
        when (mode) {
            0 -> {
                val composer = composerValue as Composer
                // Skips only when the low two bits of changedValue equal 2 and the composer
                // reports that it is skipping. Any other combination calls menuContent.
                if (((changedValue as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Uses the same positional argument order as mode 1; only the trailing flags
                    // value differs.
                    MenuUi.menuContent(
                        density,
                        style,
                        content,
                        colors,
                        typography,
                        offset,
                        startPadding,
                        endPadding,
                        modifier,
                        composer,
                        384
                    )
                }
            }
            else -> {
                // The second mode never skips. It always calls menuContent, with flags taken from
                // updateChangedFlags.
                val composer = composerValue as Composer
                (changedValue as Number).toInt()
                val flags = updateChangedFlags(385)
                MenuUi.menuContent(
                    density,
                    style,
                    content,
                    colors,
                    typography,
                    offset,
                    startPadding,
                    endPadding,
                    this.modifier,
                    composer,
                    flags
                )
            }
        }
    }
}
