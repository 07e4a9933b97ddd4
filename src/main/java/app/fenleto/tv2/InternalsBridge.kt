@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

// Real Compose API under the names ComposeLambda, MultiActionLambda, SwitchLambda, EdgeStateLambda and
// ProgressTickLambda use.

typealias PackedOffset = Offset

val Offset.packed: Long get() = packedValue

/** Pixels per dp. */
fun Density.scale(): Float = density
