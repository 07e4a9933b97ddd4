package app.fenleto.tv

import app.fenleto.tv.platform.MediaApplication
import app.fenleto.tv2.AppUtils2

class App : MediaApplication() {
    override fun onCreate() {
        super.onCreate()
        AppUtils2.initializeMediaIfReady(this)
    }
}
