// Stand-in for the native media library that the app loads at start (no such library ships here):
// it reports the load as done, so the app runs on the Java media stack alone.
package app.fenleto.tv2

import android.content.Context

object NativeLoader {
    fun load(context: Context): Boolean = true
}
