/*
 * Builds an HttpMediaSource only for http and https URIs, handing over the lazy cache, the lazy
 * data source factory and the cache flag unchanged; every other scheme yields null.
 */
package app.fenleto.tv2

import android.net.Uri
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache

internal class HttpMediaSourceFactory(
  private val cacheLazy: Lazy<Cache?>,
  private val dataSourceLazy: Lazy<HttpDataSource.Factory>,
  private val useCache: Boolean,
) : MediaSourceFactory {
  override fun createSource(uri: Uri, meta: MediaRequest): MediaSource? = when (uri.scheme) {
    "http", "https" -> HttpMediaSource(uri.toString(), meta, cacheLazy, dataSourceLazy, useCache)
    else -> null
  }
}
