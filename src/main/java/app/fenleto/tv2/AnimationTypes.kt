package app.fenleto.tv2

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

typealias ProgressBlock = AnimationSpec<Any?>

typealias ProgressJob = TargetBasedAnimation<Any?, AnimationVector>

/** The clock that runs a group of progress counters; loading asks it to refresh them. */
class ProgressClock {
    @JvmField val loading: MutableState<Boolean> = mutableStateOf(false)
}

/** One value animated between two values on a [ProgressClock]. */
class ProgressCounter(@JvmField val scope: TwoWayConverter<Any?, AnimationVector>, @JvmField val state: ProgressClock) {
    @JvmField var firstValue: Any? = null
    @JvmField var secondValue: Any? = null
    @JvmField var job: ProgressJob? = null
    @JvmField var isComplete = false
    @JvmField var isPending = false
}
