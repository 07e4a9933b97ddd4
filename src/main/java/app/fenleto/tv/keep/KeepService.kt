package app.fenleto.tv.keep

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Keeps the app's process around; it binds nothing. */
class KeepService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
