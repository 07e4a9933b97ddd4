package app.fenleto.tv2

import android.net.Uri
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache
import java.io.Closeable
import kotlin.concurrent.withLock

/** Reads [FileHandle]'s file from [position] on; closing releases the handle's count. */
class PositionedFileSource(private val fileHandle: FileHandle, private var position: Long) : Closeable {
    private var closed = false

    /** Reads into [bytes] at the current position; returns the count read, or -1 at the end. */
    fun read(bytes: ByteArray): Int {
        val count = synchronized(fileHandle) {
            fileHandle.file.seek(position)
            fileHandle.file.read(bytes)
        }
        if (count > 0) position += count
        return count
    }

    override fun close() {
        if (closed) return
        closed = true
        releaseStream(fileHandle)
    }
}

/** Writes [FileHandle]'s file from the start on; closing releases the handle's count. */
class FileSource(private val fileHandle: FileHandle) : Closeable {
    private var position = 0L
    private var closed = false

    fun write(bytes: ByteArray) {
        synchronized(fileHandle) {
            fileHandle.file.seek(position)
            fileHandle.file.write(bytes)
        }
        position += bytes.size
    }

    override fun close() {
        if (closed) return
        closed = true
        releaseStream(fileHandle)
    }
}

// Lowers the open count; the last stream of a closed handle closes the file.
private fun releaseStream(fileHandle: FileHandle) {
    fileHandle.lock.withLock {
        fileHandle._openCount--
        if (fileHandle._openCount != 0 || !fileHandle.closed) return
    }
    synchronized(fileHandle) { fileHandle.file.close() }
}

/** What a media source is created from, besides its URI. */
class MediaRequest

interface MediaSource

interface MediaSourceFactory {
    fun createSource(uri: Uri, meta: MediaRequest): MediaSource?
}

/** A media source read over HTTP from [url], through the cache when [useCache] is set. */
class HttpMediaSource(
    val url: String,
    val request: MediaRequest,
    val cacheLazy: Lazy<Cache?>,
    val dataSourceLazy: Lazy<HttpDataSource.Factory>,
    val useCache: Boolean,
) : MediaSource

/** The object a [TaggedWeakReference] points to. */
interface WeakTarget
