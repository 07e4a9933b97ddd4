package app.fenleto.tv2

import java.io.Closeable
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Shares one [RandomAccessFile] between several streams. Every stream opened on
 * the handle increments [_openCount]; closing the handle closes the file only
 * when no stream is open any more. File I/O runs while holding this handle's
 * monitor.
 */
class FileHandle(
    /** Whether the handle may be written to. */
    @JvmField val readWrite: Boolean,
    randomAccessFile: RandomAccessFile,
) : Closeable {

    @JvmField
    var closed = false

    /** Number of open streams sharing the file. */
    @JvmField
    var _openCount = 0

    @JvmField
    val lock = ReentrantLock()

    /** The shared backing file. */
    @JvmField
    val file: RandomAccessFile = randomAccessFile

    /**
     * Marks the handle closed; the file is closed right away only if no stream
     * is still open.
     */
    override fun close() {
        // The closed flag and the open count are read and written under lock. A repeated close, or
        // one made while streams are open, returns without touching the file.
        lock.withLock {
            if (closed) return
            closed = true
            if (_openCount != 0) return
        }
        // The file is closed outside the lock but under this handle's monitor, the same monitor
        // that guards every other file access.
        synchronized(this) { file.close() }
    }

    /** Syncs the file to storage; fails on a read-only or closed handle. */
    fun flush() {
        // The read-only check runs first, so a closed read-only handle reports "file handle is
        // read-only".
        check(readWrite) { "file handle is read-only" }
        lock.withLock { check(!closed) { "closed" } }
        synchronized(this) { file.fd.sync() }
    }

    /** Opens a [PositionedFileSource] starting at [position]. */
    fun newPositionedSource(position: Long): PositionedFileSource {
        // The closed check and the increment happen under one lock, so a concurrent close either
        // sees a nonzero count or makes this open fail.
        lock.withLock {
            check(!closed) { "closed" }
            _openCount++
        }
        return PositionedFileSource(this, position)
    }

    /** Current length of the file. */
    @Throws(IOException::class)
    fun size(): Long {
        lock.withLock { check(!closed) { "closed" } }
        return synchronized(this) { file.length() }
    }

    companion object {
        /** Opens a [FileSource] on a writable handle. */
        @JvmStatic
        fun newSource(fileHandle: FileHandle): FileSource {
            // Sources require a writable handle; a read-only one throws before the count changes.
            check(fileHandle.readWrite) { "file handle is read-only" }
            fileHandle.lock.withLock {
                check(!fileHandle.closed) { "closed" }
                fileHandle._openCount++
            }
            return FileSource(fileHandle)
        }
    }
}
