package app.fenleto.tv2

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.runtime.mutableStateOf



/**
 * The clock that runs a group of progress counters; loading asks it to refresh them. It runs while a
 * counter is unfinished, from a start time (Long.MIN_VALUE until the first frame).
 */
class ProgressClock {
    @JvmField val loading: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val counters = mutableVectorOf<ProgressCounter>()
    @JvmField var startTime = Long.MIN_VALUE
    @JvmField val running: MutableState<Boolean> = mutableStateOf(false)
}

/** One value animated between two values on a [ProgressClock]. */
class ProgressCounter(@JvmField val scope: TwoWayConverter<Any?, AnimationVector>, @JvmField val state: ProgressClock) {
    @JvmField var firstValue: Any? = null
    @JvmField var secondValue: Any? = null
    @JvmField var job: TargetBasedAnimation<Any?, AnimationVector>? = null
    @JvmField var isComplete = false
    @JvmField var isPending = false

    /** The clock's time at which this counter started, and its current value. */
    @JvmField var offset = 0L
    @JvmField val valueState: MutableState<Any?> = mutableStateOf(null)
}
