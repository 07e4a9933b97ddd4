package app.fenleto.tv

import app.fenleto.tv.platform.MediaApplication
import app.fenleto.tv2.AppUtils2
import coil.ImageLoader
import coil.ImageLoaderFactory

/** The application: loads the native media code when it can, and gives Coil the app's image loader. */
class App : MediaApplication(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        AppUtils2.initializeMediaIfReady(this)
    }

    override fun newImageLoader(): ImageLoader = AppUtils2.createDependencies(this)
}
