/*
 * Checks that HttpMediaSourceFactory gives a source only for http and https URIs and returns null
 * for asset URIs and scheme-less paths.
 */
package app.fenleto.tv2

import android.net.Uri
import androidx.media3.datasource.DefaultHttpDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpMediaSourceFactoryTest {
    @Test
    fun onlyHttpAndHttpsGiveASource() {
        val factory = HttpMediaSourceFactory(lazyOf(null), lazy { DefaultHttpDataSource.Factory() }, true)
        val request = MediaRequest()
        // The source keeps the URI as the same string it was built from.
        val source = factory.createSource(Uri.parse("https://host/e1"), request) as HttpMediaSource
        assertEquals("https://host/e1", source.url)
        assertNotNull(factory.createSource(Uri.parse("http://host/e1"), request))
        // Neither an asset scheme nor a bare path yields a source.
        assertNull(factory.createSource(Uri.parse("asset:///media/e1"), request))
        assertNull(factory.createSource(Uri.parse("media/e1"), request))
    }
}
