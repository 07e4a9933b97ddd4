/*
 * Pairs a coroutine Mutex with helpers that run a suspending block under it, next to a counter
 * read through count and a flow built from EmitterBlock.
 */
package app.fenleto.tv2

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex

class GuardedCounterFlow(filePath: String) {
    val mutex: Mutex = Mutex()
    val counter = TaggedHolder(5)

    val count: Int?
        get() = (counter.value as AtomicInteger).get()

    val flow: Flow<Any?> = flow(EmitterBlock(2, null, 2) as suspend FlowCollector<Any?>.() -> Unit)

    suspend fun <T> withLock(block: suspend () -> T): T {
        // The kotlinx Mutex is not reentrant, so calling withLock from a block that already holds
        // this lock suspends forever. The finally block releases the lock even when the block
        // throws or is cancelled.
        mutex.lock()
        return try {
            block()
        } finally {
            mutex.unlock()
        }
    }

    // Runs the block whether or not the lock was free; unlocks only if it was taken here.
    suspend fun <T> tryWithLock(function: suspend (Boolean) -> T): T {
        val locked = mutex.tryLock()
        return try {
            function(locked)
        } finally {
            if (locked) {
                mutex.unlock()
            }
        }
    }
}
