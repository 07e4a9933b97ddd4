/*
 * Checks that DrawSyncExecutor, attached to the activity's decor view, holds a runnable until the
 * next draw. It must run that runnable once even when two draws follow, then stop listening, after
 * which a new runnable runs on a later frame without any draw.
 */
package app.fenleto.tv2

import android.os.Looper
import app.fenleto.tv.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrawSyncExecutorTest {
    @Test
    fun runnableRunsOnceAtTheNextDrawThenTheListenerGoes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val decor = activity.window.decorView
        val executor = DrawSyncExecutor(activity)
        executor.attach(decor)
        activity.reportFullyDrawn()
        var runs = 0
        executor.execute { runs++ }
        assertEquals(0, runs)
        // There are two draws, but the runnable is taken only once.
        decor.viewTreeObserver.dispatchOnDraw()
        decor.viewTreeObserver.dispatchOnDraw()
        assertEquals(1, runs)
        // listening is checked only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(executor.listening)
        // no listener any more: the next runnable waits for an animation frame instead of a draw
        executor.execute { runs++ }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertEquals(2, runs)
    }
}
