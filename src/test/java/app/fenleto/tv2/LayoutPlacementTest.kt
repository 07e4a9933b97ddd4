/*
 * Exercises two MultiActionLambda kinds on the plain JVM. Kind 13 runs a placement pass over a
 * node's children and marks the ones it did not place. Kind 14 walks a scatter set and hands each
 * element to a recorder.
 */
package app.fenleto.tv2

import androidx.collection.MutableScatterSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LayoutPlacementTest {
    @Test
    fun childrenThatThisPassDoesNotPlaceAreMarkedNotPlaced() {
        val children = Array(3) { UiNode() }
        val parent = UiNode(*children)
        // Orders start at 0, 1 and 2, so the renumbering shows up: child 2 ends at 1.
        children.forEachIndexed { index, child -> child.layoutState.passDelegate!!.placeOrder = index }
        children[1].layoutState.passDelegate!!.usage = UsageKind.InLayoutBlock
        parent.nodeChain.innerCoordinator.lookaheadPass = LookaheadPlacement().apply { placed = true }
        for (child in children) child.nodeChain.innerCoordinator.lookaheadPass = LookaheadPlacement()
        val placedDuringPass = ArrayList<Boolean>()
        val result = PlacementResult {
            for (child in listOf(children[0], children[2])) {
                placedDuringPass.add(child.nodeChain.innerCoordinator.lookaheadPass!!.placed)
                // Each placed child takes the parent's next order, 0 then 1.
                child.layoutState.passDelegate!!.placeOrder = parent.layoutState.nextPlaceOrder++
            }
        }
        MultiActionLambda(13, PassDelegate(parent.layoutState), PlaceableOwner { result }).invoke()
        val delegates = children.map { it.layoutState.passDelegate!! }
        assertEquals(listOf(true, false, true), delegates.map { it.isPlaced })
        // The unplaced child gets Int.MAX_VALUE, loses its in-layout-block usage and reads as not
        // placed.
        assertEquals(listOf(0, Int.MAX_VALUE, 1), delegates.map { it.placeOrder })
        assertEquals(UsageKind.NotUsed, delegates[1].usage)
        assertEquals(listOf(true, true), placedDuringPass)
        // The lookahead placed flags were true during the block and are all cleared afterwards.
        assertFalse(children.any { it.nodeChain.innerCoordinator.lookaheadPass!!.placed })
    }

    @Test
    fun metadataScanRecordsExactlyTheOccupiedSlots() {
        val set = MutableScatterSet<Any?>()
        for (element in 1..20) set.add(element)
        // Removing the even numbers leaves deleted slots among the occupied ones, and those must
        // not be recorded.
        for (element in 2..20 step 2) set.remove(element)
        val recorded = ArrayList<Any?>()
        MultiActionLambda(14, set, ChangeRecorder { recorded.add(it) }).invoke()
        assertEquals((1..20 step 2).toList(), recorded.sortedBy { it as Int })
        val none = ArrayList<Any?>()
        MultiActionLambda(14, MutableScatterSet<Any?>(), ChangeRecorder { none.add(it) }).invoke()
        assertTrue(none.isEmpty())
    }
}
