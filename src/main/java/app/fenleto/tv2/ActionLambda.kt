/*
 * Runs one of two actions, chosen by mode, when invoked with no arguments, and casts the four
 * untyped slots to the types that action expects. Mode 0 passes the second, third and fourth slots
 * to the WindowHost in the first slot. Any other mode reads the first and third slots as the start
 * and target numbers and the second as a ProgressCounter. It then replaces that counter's
 * animation and marks it loading and pending.
 */
package app.fenleto.tv2

import kotlin.jvm.internal.Lambda
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.DialogProperties

class ActionLambda(val mode: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke(): Unit {
        when (mode) {
            0 -> (first as WindowHost).updateParameters(second as Function0<*>, third as DialogProperties, fourth as LayoutDirection)
            else -> {
                val targetValue = third as Number
                val initialValue = first as Number
                val progressCounter = second as ProgressCounter
                // Restart only when one of the two values has changed.
                if (initialValue != progressCounter.firstValue || targetValue != progressCounter.secondValue) {
                    val animationSpec = fourth as AnimationSpec<Any?>
                    progressCounter.firstValue = initialValue
                    progressCounter.secondValue = targetValue
                    progressCounter.job = TargetBasedAnimation<Any?, AnimationVector>(
                        animationSpec,
                        progressCounter.scope,
                        initialValue,
                        targetValue,
                        initialVelocityVector = null
                    )
                    progressCounter.state.loading.value = true
                    progressCounter.isComplete = false
                    progressCounter.isPending = true
                }
            }
        }
    }
}
