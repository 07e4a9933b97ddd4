package app.fenleto.tv2

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.FlowCollector

/** Holds [GuardedCounterFlow]'s counter. */
class TaggedHolder(kind: Int) {
    val value: Any = AtomicInteger(0)
}

/** The body of [GuardedCounterFlow.flow] (kind 2): it emits nothing. */
class EmitterBlock(kind: Int, completion: Continuation<*>?, arity: Int) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {}
}

/** The value [ChannelReceiverCoroutine] waits for. */
class ReceivedEvent

/** The helper job of [ChannelReceiverCoroutine] (kind 2): it runs until it is cancelled. */
class ScopedTask(kind: Int, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        awaitCancellation()
    }
}

/** The compiled form of a `suspend fun load(index, key)` that [SuspendContinuation] resumes. */
interface Loader {
    fun load(index: Int, key: Any?, continuation: Continuation<*>): Any?
}

/** A snapshot record taken at [snapshotId]. */
abstract class StateRecordBase(val snapshotId: Long) {
    abstract fun assign(value: StateRecordBase)

    abstract fun create(snapshotId: Long): StateRecordBase
}

abstract class LongListBase {
    var content: LongArray = LongArrays.empty
    var count: Int = 0
}

object LongArrays {
    val empty = LongArray(0)
}

/** A node that [ObjectRefSetter] records. */
interface VisitedNode

/** Kind 4 runs a DrawSyncExecutor's pending runnable on the next animation frame, once. */
class PostFrameTask(val kind: Int, val owner: DrawSyncExecutor) : Runnable {
    override fun run() {
        owner.runnable?.let {
            it.run()
            owner.runnable = null
        }
    }
}
