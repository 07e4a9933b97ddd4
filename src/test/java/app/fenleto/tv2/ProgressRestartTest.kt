/*
 * Checks that ActionLambda restarts a ProgressCounter only when the values it is given differ from
 * the ones it last saw. A restart builds a new animation job toward the given target, marks the
 * counter's state as loading and sets it pending and not complete. A repeat call with the same
 * values leaves the job as it is.
 */
package app.fenleto.tv2

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProgressRestartTest {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun counterRestartsOnlyWhenOneOfItsValuesChanged() {
        val counter = ProgressCounter(Float.VectorConverter as TwoWayConverter<Any?, AnimationVector>, ProgressClock())
        // `isComplete` is set first, so the restart can be seen clearing it.
        counter.isComplete = true
        val spec = tween<Float>(100)
        ActionLambda(1, 0f, counter, 1f, spec).invoke()
        assertEquals(1f, counter.job!!.targetValue)
        assertTrue(counter.state.loading.value && counter.isPending && !counter.isComplete)

        // Clearing the job shows whether the next call builds one: the same values leave it null,
        // while target 2 gives a job from 0 to 2.
        counter.job = null
        ActionLambda(1, 0f, counter, 1f, spec).invoke()
        assertNull(counter.job)
        ActionLambda(1, 0f, counter, 2f, spec).invoke()
        assertEquals(0f to 2f, counter.job!!.initialValue to counter.job!!.targetValue)
    }
}
