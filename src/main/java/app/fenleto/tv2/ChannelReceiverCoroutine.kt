package app.fenleto.tv2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Runs a helper job in the scope while waiting for the next value from [channel];
 * the job is cancelled once the value arrives or the wait fails.
 */
class ChannelReceiverCoroutine(
    @JvmField val channel: Channel<*>,
) : suspend (CoroutineScope) -> ReceivedEvent {

    override suspend fun invoke(scope: CoroutineScope): ReceivedEvent {
        // The helper starts before the wait. The finally block cancels it on return, on failure
        // and on cancellation, and the cast fails on any value that is not a ReceivedEvent.
        val job = scope.launch(block = ScopedTask(2, null) as suspend CoroutineScope.() -> Unit)
        try {
            return channel.receive() as ReceivedEvent
        } finally {
            job.cancel()
        }
    }
}
