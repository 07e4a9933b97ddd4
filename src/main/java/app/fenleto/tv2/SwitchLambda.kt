/*
 * Packs many unrelated one-argument callbacks into one class. Each instance pairs a kind number
 * with one captured object, and invoke casts that object to the type its branch needs before
 * acting on the argument. Branches forward values to receivers or handlers, test predicates,
 * format collection elements, apply scroll and drag deltas, transform offsets, copy shadow and
 * layer settings onto a layer, and record state reads under a lock. A kind paired with a captured
 * object of the wrong type fails with ClassCastException at the first cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.ui.draw.ShadowGraphicsLayerElement
import kotlin.jvm.internal.Lambda
import androidx.collection.MutableObjectIntMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * One-argument lambda shared by several call sites. [kind] selects the body and
 * [captured] is the value the body closed over.
 */
class SwitchLambda(@JvmField val kind: Int, @JvmField val captured: Any?) :
    Lambda<Any?>(1), Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Kinds 0 to 15 have their own branches. Any other kind, including negative ones, reaches
        // else and treats captured as a Function0 returning an Offset.
        return when (kind) {
            0 -> {
                ((captured as ValueReceiver) as BasicValueReceiver).receive(p1)
                Unit
            }
            1 -> {
                val event = p1 as ContentEvent
                (captured as ContentEventHandler).onEvent(event)
                Unit
            }
            2 -> {
                (captured as Function2<Any?, Any?, Any?>).invoke(p1, null)
                Unit
            }
            3 -> {
                // No predicate set: everything is accepted.
                val predicate = (captured as PredicateHolder).predicate
                if (predicate != null) predicate.test(p1) else true
            }
            // Comparing by identity lets a collection that contains itself print as "(this)"
            // instead of recursing. A null argument becomes "null" through Kotlin's Any?.toString.
            4 -> if (p1 === (captured as Collection<*>)) "(this)" else p1.toString()
            // Applies a scroll delta, keeping the sub-pixel rest in the accumulator.
            5 -> {
                // Take value 10, delta 2.4, accumulator 0.3 and maxValue 100. The sum 12.7 stays
                // in bounds, and newRemainder 2.7 rounds to 3. The value becomes 13, the
                // accumulator keeps -0.3, and the full delta 2.4 is returned.
                val delta = (p1 as Number).toFloat()
                val state = captured as ScrollPosition
                val value = state.value
                val sum = value.get() + delta + state.accumulator
                val clamped = sum.coerceIn(0f, state.maxValue.get())
                val withinBounds = sum == clamped
                val newRemainder = clamped - value.get()
                val rounded = Math.round(newRemainder)
                value.set(value.get() + rounded)
                state.accumulator = newRemainder - rounded
                // At the edge, take value 98, delta 5, accumulator 0 and maxValue 100. The sum 103
                // clamps to 100, the value becomes 100, and 2 is returned: the part of the delta
                // actually used.
                if (!withinBounds) newRemainder else delta
            }
            6 -> {
                val offset = (p1 as Offset).packedValue
                val transformer = captured as OffsetTransformer
                val result = OffsetTransformer.transform(transformer, transformer.from, offset, transformer.to)
                Offset(result)
            }
            7 -> {
                SemanticsSetters.setValue(p1 as SemanticsPropertyReceiver, (captured as SemanticsValueHolder).value)
                Unit
            }
            8 -> {
                (p1 as MutableList<Any?>).add((captured as FloatProvider).invoke() as Float)
                true
            }
            // Copies the shadow settings onto the layer.
            9 -> {
                val layer = p1 as LayerScope
                val src = captured as ShadowGraphicsLayerElement
                val elevation = src.elevation.value
                layer.setShadowElevation(layer.density.scale() * elevation)
                layer.setShape(src.shape)
                val clip = src.clip
                if (layer.clip != clip) {
                    // The bit is or-ed in only when clip actually differs, so an unchanged clip
                    // leaves changedFlags as it was.
                    layer.changedFlags = layer.changedFlags or 0x4000
                    layer.clip = clip
                }
                layer.setAmbientShadowColor(src.ambientColor)
                layer.setSpotShadowColor(src.spotColor)
                Unit
            }
            // Copies the layer settings onto the layer.
            10 -> {
                val layer = p1 as LayerScope
                val src = captured as LayerSettings
                layer.setScaleX(src.scaleX)
                layer.setScaleY(src.scaleY)
                layer.setAlpha(src.alpha)
                layer.setShadowElevation(src.shadowElevation)
                val rotationZ = src.rotationZ
                if (layer.rotationZ != rotationZ) {
                    layer.changedFlags = layer.changedFlags or 0x800
                    layer.rotationZ = rotationZ
                }
                layer.setCameraDistance(src.cameraDistance)
                layer.setShape(src.shape)
                val clip = src.clip
                if (layer.clip != clip) {
                    layer.changedFlags = layer.changedFlags or 0x4000
                    layer.clip = clip
                }
                val maybeShape: Any? = null
                if (maybeShape != null) {
                    layer.changedFlags = layer.changedFlags or 0x20000
                }
                layer.setAmbientShadowColor(src.ambientShadowColor)
                layer.setSpotShadowColor(src.spotShadowColor)
                Unit
            }
            11 -> {
                // Invalidation happens before the sink receives the item. Arguments that are not
                // Invalidatable go to the sink unchanged.
                if (p1 is Invalidatable) p1.invalidate(4)
                (captured as ItemSink).accept(p1)
                Unit
            }
            // Records a read of p1 for the scope currently being observed.
            12 -> {
                val observer = captured as StateObserver
                synchronized(observer.lock) {
                    // Both !! checks throw NullPointerException when no map or scope is current.
                    // This callback must therefore run only while a scope is being observed.
                    val map = observer.currentMap!!
                    val scope = map.currentScope!!
                    val token = map.currentToken
                    var reads = map.currentScopeReads
                    // The first read in a scope creates its MutableObjectIntMap<Any?> and registers it in
                    // scopeToValues; later reads reuse it.
                    if (reads == null) {
                        reads = MutableObjectIntMap<Any?>()
                        map.currentScopeReads = reads
                        map.scopeToValues.put(scope, reads)
                    }
                    map.recordRead(p1, token, scope, reads)
                }
                Unit
            }
            // Cancels the pending continuation, if any, and drops it.
            13 -> {
                val cause = p1 as Throwable?
                val pending = captured as PendingAwait
                val continuation = pending.continuation
                // The cause may be null and is passed on as is. The field is cleared either way,
                // so a second call finds no continuation to cancel.
                if (continuation != null) continuation.cancel(cause)
                pending.continuation = null
                Unit
            }
            14 -> {
                val matrix = (p1 as Matrix).values
                val node = captured as MeasuredNode
                if (node.isAttached()) OwnerLookup.requireOwner(node).applyMatrix(node, matrix)
                Unit
            }
            // Applies a drag delta, keeping the offset between 0 and the limit.
            15 -> {
                var delta = (p1 as Number).toFloat()
                val state = captured as BoundedOffset
                val offset = state.offset
                val newPos = offset.get() + delta
                val limit = state.limit
                // Take offset 90, limit 100 and delta 15. The new position 105 is cut back to a
                // delta of 10, leaving offset 100 and returning 10. With offset 5 and delta -8,
                // the delta becomes -5 and the offset 0.
                if (newPos > limit.get()) delta = limit.get() - offset.get()
                else if (newPos < 0f) delta = -offset.get()
                offset.set(offset.get() + delta)
                delta
            }
            else -> {
                // The captured function is called on every invoke, so the returned Offset reflects
                // its current result.
                val packed = ((captured as Function0<*>).invoke() as Offset).packedValue
                Offset(packed)
            }
        }
    }
}
