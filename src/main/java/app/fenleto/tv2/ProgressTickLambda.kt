/*
 * Runs as a per-frame callback that advances a set of progress counters from one shared clock.
 * Elapsed time is the current time minus the clock's start, divided by a scale kept in
 * lastScaleRef. On the first tick, or when the scale read from the coroutine context changes, the
 * start is reset and every counter is marked dirty. A zero scale resets counters to their initial
 * values. Otherwise each unfinished counter takes its value from its source, and the clock's
 * running flag shows whether any counter is still unfinished.
 */
package app.fenleto.tv2

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class ProgressTickLambda(
  private val playbackState: MutableState<Any?>,
  private val clock: ProgressClock,
  private val lastScaleRef: Ref.FloatRef,
  private val scope: CoroutineScope,
) : (Long) -> Unit {
  override fun invoke(frameTime: Long) {
    // The time comes from the State held in playbackState when there is one, otherwise from the
    // frame time.
    val now = (playbackState.value as State<*>?)?.let { (it.value as Number).toLong() } ?: frameTime
    val clockState = clock
    val counterState = clockState.counters
    val frameScopeValue = scope
    val lastScale = lastScaleRef
    // Restart all counters on the first tick or when the context's scale changed
    if (clockState.startTime == Long.MIN_VALUE || lastScale.element != frameScopeValue.coroutineContext.frameTime) {
      clockState.startTime = frameTime
      for (idx in 0 until counterState.count) {
        val counter = counterState.items[idx] as ProgressCounter
        counter.dirty = true
      }
      lastScale.element = frameScopeValue.coroutineContext.frameTime
    }
    when {
      // With a zero scale the counters hold their initial values, and the running flag is left
      // unchanged.
      lastScale.element == 0f -> {
        for (idx in 0 until counterState.count) {
          val counter = counterState.items[idx] as ProgressCounter
          val seed = counter.source.initial
          counter.valueState.value = seed
          counter.dirty = true
        }
      }
      else -> {
        // With now 1000, start 200 and scale 2, elapsed is 400.
        val elapsed = ((now - clockState.startTime) / lastScale.element).toLong()
        var allFinished = true
        for (idx in 0 until counterState.count) {
          val counter = counterState.items[idx] as ProgressCounter
          if (!counter.finished) {
            counter.state.loading.value = false
            if (counter.dirty) {
              // A dirty counter takes the current elapsed time as its offset, so its source is
              // read from 0 again.
              counter.offset = elapsed
              counter.dirty = false
            }
            val relativeElapsed = elapsed - counter.offset
            val newValue = counter.source.valueAt(relativeElapsed)
            counter.valueState.value = newValue
            counter.finished = counter.source.isFinished(relativeElapsed)
          }
          if (!counter.finished) {
            allFinished = false
          }
        }
        clockState.running.value = !allFinished
      }
    }
  }
}
