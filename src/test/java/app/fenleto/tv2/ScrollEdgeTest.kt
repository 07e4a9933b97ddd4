/*
 * Tests EdgeStateLambda, whose second argument selects what it does with a ScrollNode. Kind 0
 * sends ScrollSignal on the node's channel if there is one, and returns Unit otherwise. Kind 1
 * reports idle, meaning the scrolling check is false and no edge of the overscroll is stretched.
 * Kind 2 returns the node's third constructor value. Stretch is read through
 * `EdgeEffect.getDistance`, so it only counts from API 31.
 */
package app.fenleto.tv2

import android.os.Build
import android.widget.EdgeEffect
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScrollEdgeTest {
    /**
     * The ScrollLogic lambda fixes the scrolling answer, and the overscroll is either null or an
     * EdgeOverscroll.
     */
    private fun node(channel: Channel<Any?>?, scrolling: Boolean, overscroll: Any?) =
        ScrollNode(channel, ScrollLogic({ scrolling }, overscroll), "current")

    /**
     * This edge effect reports distance 0.5, so it counts as stretched wherever the API level lets
     * the distance be read.
     */
    private fun stretched() = object : EdgeEffect(ApplicationProvider.getApplicationContext()) {
        override fun getDistance() = 0.5f
    }

    @Test
    fun cancelSignalIsSentOnlyWithAChannel() {
        // Capacity 1 holds the sent signal until `tryReceive` takes it.
        val channel = Channel<Any?>(1)
        EdgeStateLambda(node(channel, false, null), 0).invoke()
        assertSame(ScrollSignal.INSTANCE, channel.tryReceive().getOrNull())
        assertEquals(Unit, EdgeStateLambda(node(null, false, null), 0).invoke())
        // The call without a channel sent nothing, so the channel is empty.
        assertNull(channel.tryReceive().getOrNull())
        assertEquals("current", EdgeStateLambda(node(null, false, null), 2).invoke())
    }

    @Test
    fun idleOnlyWhenNotScrollingAndNoEdgeStretched() {
        val edge = stretched()
        val stretchedEdges = EdgeOverscroll(EdgeSet(null, null, null, edge))
        assertEquals(true, EdgeStateLambda(node(null, false, null), 1).invoke())
        // An EdgeSet whose four edges are all null counts as not stretched.
        assertEquals(true, EdgeStateLambda(node(null, false, EdgeOverscroll(EdgeSet(null, null, null, null))), 1).invoke())
        assertEquals(false, EdgeStateLambda(node(null, true, null), 1).invoke())
        assertEquals(false, EdgeStateLambda(node(null, false, stretchedEdges), 1).invoke())
        // below API 31 an edge never counts as stretched
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is changed for one check and restored in finally. The last assertion shows the
        // stretched edge counting again at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            assertEquals(true, EdgeStateLambda(node(null, false, stretchedEdges), 1).invoke())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertFalse(EdgeStateLambda(node(null, false, stretchedEdges), 1).invoke() as Boolean)
    }
}
