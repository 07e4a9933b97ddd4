package app.fenleto.tv.platform

import android.app.Application

/** An application that loads the native media code once: nativeReady tells whether it has. */
open class MediaApplication : Application() {
    var nativeReady: Boolean = false
}
