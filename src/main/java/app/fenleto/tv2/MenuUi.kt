@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.DropdownMenuContent
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier

// SwitchableComposable's field names do not say what they hold: these are the dropdown menu's
// expanded state, transform origin, scroll state and shape.

object MenuUi {
    /** The space a menu keeps from the window's top and bottom edges, in dp. */
    const val verticalMarginDp = 48f

    /** The content of a dropdown menu: Material3's menu surface around the items. */
    fun menuContent(
        modifier: Modifier,
        expandedState: MutableTransitionState<Boolean>,
        transformOriginState: MutableState<TransformOrigin>,
        scrollState: ScrollState,
        shape: Shape,
        containerColor: Long,
        tonalElevation: Float,
        shadowElevation: Float,
        content: ComposableBody,
        composer: Composer,
        changed: Int,
    ) = bridge(composer, 0) {
        DropdownMenuContent(
            modifier, expandedState, transformOriginState, scrollState, shape, Color(containerColor.toULong()),
            tonalElevation.dp, shadowElevation.dp, null,
        ) { content() }
    }
}
