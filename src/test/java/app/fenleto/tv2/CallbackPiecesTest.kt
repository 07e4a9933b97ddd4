/*
 * Drives SwitchLambda with different kind numbers and receivers on the plain JVM, checking both
 * the value each kind returns and what it leaves in its receiver. The scroll and offset kinds are
 * checked for clamping and for returning only the part of a delta that was applied. Kind 4 turns
 * each element of a collection into text, kind 3 tests a predicate, and kind 9 copies a shadow's
 * elevation into a graphics layer.
 */
package app.fenleto.tv2

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test

class CallbackPiecesTest {
    @Test
    fun scrollDeltaKeepsTheSubPixelRestAndReturnsWhatWasAppliedAtTheBounds() {
        val position = ScrollPosition(AtomicInteger(10), FloatCell(100f)).apply { accumulator = 0.4f }
        // The 0.4 carried in plus 2.7 makes 3.1. Three whole steps take the value from 10 to 13,
        // 0.1 stays behind, and the full 2.7 counts as consumed.
        assertEquals(2.7f, SwitchLambda(5, position).invoke(2.7f) as Float, 0f)
        assertEquals(13, position.value.get())
        assertEquals(0.1f, position.accumulator, 1e-4f)
        position.value.set(98)
        position.accumulator = 0f
        // From 98 with nothing carried, only 2 of the 5 fit under the bound of 100, so 2 is
        // returned.
        assertEquals(2f, SwitchLambda(5, position).invoke(5f) as Float, 0f)
        assertEquals(100, position.value.get())
        // From 100, a delta of -150 stops at 0, so only the -100 that was applied is returned.
        assertEquals(-100f, SwitchLambda(5, position).invoke(-150f) as Float, 0f)
        assertEquals(0, position.value.get())
    }

    @Test
    fun boundedOffsetStaysBetweenZeroAndTheLimit() {
        val bounded = BoundedOffset(FloatCell(8f), FloatCell(10f))
        // With offset 8 and limit 10, only 2 of the 5 fit, and the offset ends at the limit.
        assertEquals(2f, SwitchLambda(15, bounded).invoke(5f) as Float, 0f)
        assertEquals(10f, bounded.offset.get(), 0f)
        bounded.offset.set(3f)
        // From 3, a delta of -5 stops at 0 and returns -3.
        assertEquals(-3f, SwitchLambda(15, bounded).invoke(-5f) as Float, 0f)
        assertEquals(0f, bounded.offset.get(), 0f)
        // From 0, a delta of 4 fits whole inside the limit.
        assertEquals(4f, SwitchLambda(15, bounded).invoke(4f) as Float, 0f)
    }

    @Test
    fun selfContainingCollectionPrintsThisAndThePredicateKindAcceptsAllWithoutOne() {
        val list = ArrayList<Any?>()
        list.add(1)
        list.add(list)
        list.add(null)
        // The list's own element prints as (this) rather than recursing into itself, and null
        // prints as null.
        assertEquals("1, (this), null", list.joinToString(transform = { SwitchLambda(4, list).invoke(it) as CharSequence }))
        // A holder with no predicate accepts any element.
        assertEquals(true, SwitchLambda(3, PredicateHolder(null)).invoke("anything"))
        val evenOnly = PredicateHolder { (it as Int) % 2 == 0 }
        assertEquals(true, SwitchLambda(3, evenOnly).invoke(2))
        assertEquals(false, SwitchLambda(3, evenOnly).invoke(3))
    }

    @Test
    fun shadowKindCopiesTheElementsOwnElevation() {
        val layer = LayerScope(GraphicsLayerScope())
        // Kind 9 writes the shadow element's elevation into the layer scope, and 8 dp reads back
        // as 8.
        SwitchLambda(9, Modifier.shadow(8.dp)).invoke(layer)
        assertEquals(8f, layer.scope.shadowElevation, 0f)
    }
}
