/*
 * Tests small library pieces on the plain JVM. A FileHandle must keep its file open until the
 * handle and every source from it are closed. The other tests cover a LongArrayList's growth, a
 * GuardedCounterFlow's mutex handling, and a ChannelReceiverCoroutine that returns a received
 * event and cancels its helper.
 */
package app.fenleto.tv2

import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryPiecesTest {

    /**
     * The file is deleted when the JVM exits.
     */
    private fun tempFile() = File.createTempFile("handle", null).apply { deleteOnExit() }

    @Test
    fun sourcesShareTheFileAndTheLastCloseClosesIt() {
        val file = RandomAccessFile(tempFile(), "rw")
        val handle = FileHandle(true, file)
        // use closes this source but leaves the handle and the file open.
        FileHandle.newSource(handle).use { it.write("abcdef".toByteArray()) }
        val first = handle.newPositionedSource(0)
        val second = handle.newPositionedSource(3)
        // Closing the handle while two sources remain open keeps the file open for them.
        handle.close()
        val bytes = ByteArray(3)
        assertEquals(3, first.read(bytes))
        assertEquals("abc", String(bytes))
        first.close()
        assertEquals(3, second.read(bytes))
        assertEquals("def", String(bytes))
        // One source is still open, so the descriptor stays valid; closing the last one
        // invalidates it.
        assertTrue(file.fd.valid())
        second.close()
        assertFalse(file.fd.valid())
    }

    @Test
    fun readOnlyAndClosedHandlesRefuse() {
        val file = RandomAccessFile(tempFile(), "r")
        val handle = FileHandle(false, file)
        val readOnly = assertThrows(IllegalStateException::class.java) { FileHandle.newSource(handle) }
        assertEquals("file handle is read-only", readOnly.message)
        // With no open sources, closing the handle closes the file at once.
        handle.close()
        assertFalse(file.fd.valid())
        val closed = assertThrows(IllegalStateException::class.java) { handle.newPositionedSource(0) }
        assertEquals("closed", closed.message)
    }

    @Test
    fun longListGrowsByHalf() {
        val list = LongArrayList(4)
        repeat(5) { list.add(it.toLong()) }
        // The fifth add grows capacity 4 by half, to 6.
        assertEquals(6, list.content.size)
        assertArrayEquals(longArrayOf(0, 1, 2, 3, 4), list.content.copyOf(list.count))
        val empty = LongArrayList(0)
        empty.add(7)
        // Half of 0 is 0, yet the array still grows enough to hold the one element.
        assertEquals(1, empty.content.size)
    }

    @Test
    fun guardedLockIsReleasedAndLeftToItsOwner() = runBlocking<Unit> {
        val guarded = GuardedCounterFlow("store")
        // The lock is released even when the block throws.
        assertTrue(runCatching { guarded.withLock { error("boom") } }.isFailure)
        assertFalse(guarded.mutex.isLocked)

        guarded.mutex.lock()
        // While the test holds the mutex, tryWithLock passes false and leaves the mutex locked.
        assertEquals(false, guarded.tryWithLock { locked -> locked })
        assertTrue(guarded.mutex.isLocked)
        guarded.mutex.unlock()
        // When the mutex is free, tryWithLock passes true, holds the lock during the block and
        // releases it afterwards.
        assertEquals(true, guarded.tryWithLock { locked -> locked && guarded.mutex.isLocked })
        assertFalse(guarded.mutex.isLocked)
    }

    @Test
    fun receiverReturnsTheEventAndCancelsTheHelper() = runBlocking<Unit> {
        val channel = Channel<ReceivedEvent>(1)
        val event = ReceivedEvent()
        val helpers = Job()
        launch { channel.send(event) }
        // Putting the helpers job in the scope's context makes any helper the receiver launches a
        // child of helpers.
        assertSame(event, ChannelReceiverCoroutine(channel).invoke(CoroutineScope(coroutineContext + helpers)))
        helpers.complete()
        // The helper runs until cancelled, so this join ends only if it was cancelled.
        withTimeout(1000) { helpers.join() }
    }
}
