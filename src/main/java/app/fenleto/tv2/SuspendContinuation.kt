/*
 * Holds the state of a suspended Loader.load call between resumptions; on resume it stores the
 * result, flags the state, and calls load again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation(val owner: app.fenleto.tv2.Loader, completion: ContinuationImpl?): ContinuationImpl(completion) {
    var target: app.fenleto.tv2.Loader? = null
    var offset: Long = 0
    var result: Any? = null
    var state: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.state = this.state or kotlin.Int.MIN_VALUE
        return owner.load(0, null, this)
    }
}
