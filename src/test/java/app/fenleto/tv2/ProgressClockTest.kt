/*
 * Calls ProgressClock's frame callback, ProgressTickLambda, by hand with frame times in
 * nanoseconds. The counters under it run a linear float tween from 0 to 100 over one second. The
 * first tick records the start time and the duration scale. Later ticks set each registered
 * counter to its value at (frame − start) / scale, and running turns false once no counter is
 * unfinished. When the scale changes, the clock restarts from that tick, and a scale of 0 holds
 * counters at their initial value.
 */
package app.fenleto.tv2

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.MotionDurationScale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProgressClockTest {
    /**
     * One second in nanoseconds, the unit the frame times use.
     */
    private val second = 1_000_000_000L

    /** A counter from 0 to 100 over one second, linear. */
    @Suppress("UNCHECKED_CAST")
    private fun counterOn(clock: ProgressClock) =
        ProgressCounter(Float.VectorConverter as TwoWayConverter<Any?, AnimationVector>, clock).also {
            // `valueState` starts at 42, so the tests can see the first tick replace it with the
            // tween's start value 0.
            it.job = TargetBasedAnimation(tween<Float>(1000, easing = LinearEasing), Float.VectorConverter, 0f, 100f)
                as TargetBasedAnimation<Any?, AnimationVector>
            it.valueState.value = 42f
            clock.counters.add(it)
        }

    /**
     * A new lambda is built for every tick while the clock and the scale holder are shared, so
     * those two carry all state between ticks. The scope's MotionDurationScale supplies the scale
     * for that tick.
     */
    private fun tick(clock: ProgressClock, scale: Ref.FloatRef, durationScale: Float) =
        ProgressTickLambda(mutableStateOf(null), clock, scale, CoroutineScope(object : MotionDurationScale {
            override val scaleFactor = durationScale
        }))

    @Test
    fun firstTickStartsTheClockAndItRunsWhileACounterIsUnfinished() {
        val clock = ProgressClock()
        val counter = counterOn(clock)
        val scale = Ref.FloatRef()
        tick(clock, scale, 1f).invoke(5 * second)
        assertEquals(5 * second, clock.startTime)
        assertEquals(1f, scale.element)
        // The first tick is the start, so 0 s has elapsed and the value is 0.
        assertEquals(0f, counter.valueState.value)
        assertTrue(clock.running.value)
        tick(clock, scale, 1f).invoke(5 * second + second / 2)
        // Half a second at scale 1 into a linear one-second tween gives 50.
        assertEquals(50f, counter.valueState.value)
        assertTrue(clock.running.value && !counter.isComplete)
        tick(clock, scale, 1f).invoke(6 * second)
        // At exactly one second the tween ends: the value is 100 and the counter is complete. With
        // no unfinished counter left, running turns false.
        assertEquals(100f, counter.valueState.value)
        assertFalse(clock.running.value)
        assertTrue(counter.isComplete)
    }

    @Test
    fun scaleChangeRestartsAndElapsedTimeIsDividedByTheScale() {
        val clock = ProgressClock()
        val counter = counterOn(clock)
        val scale = Ref.FloatRef()
        tick(clock, scale, 1f).invoke(second)
        tick(clock, scale, 1f).invoke(second + second / 4)
        assertEquals(25f, counter.valueState.value)
        // Scale 2 differs from the stored 1, so this tick becomes the new start at 3 s. The value
        // drops to 0 instead of continuing from 25.
        tick(clock, scale, 2f).invoke(3 * second)
        assertEquals(3 * second, clock.startTime)
        assertEquals(2f, scale.element)
        assertEquals(0f, counter.valueState.value)
        tick(clock, scale, 2f).invoke(4 * second)
        // One second after the restart, divided by scale 2, counts as 0.5 s, which gives 50.
        assertEquals(50f, counter.valueState.value)
    }

    @Test
    fun zeroScaleHoldsEveryCounterAtItsInitialValue() {
        val clock = ProgressClock()
        val first = counterOn(clock)
        val other = counterOn(clock)
        val scale = Ref.FloatRef()
        // Two ticks 2 s apart at scale 0 leave both counters at 0, still pending and unfinished,
        // and the clock is not running.
        tick(clock, scale, 0f).invoke(second)
        tick(clock, scale, 0f).invoke(3 * second)
        for (counter in listOf(first, other)) {
            assertEquals(0f, counter.valueState.value)
            assertTrue(counter.isPending && !counter.isComplete)
        }
        assertFalse(clock.running.value)
    }
}
