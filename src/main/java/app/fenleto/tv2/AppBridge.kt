@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import android.content.Context
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import app.fenleto.tv.R
import coil.ComponentRegistry
import coil.EventListener
import coil.ImageLoader
import coil.RealImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.DefaultRequestOptions
import coil.util.ImageLoaderOptions
import okhttp3.Call

// Names that join the bridge to the app's own composables.

object StringResources {
    fun get(id: Int, composer: Composer): String = AppUtils2.stringResource(id, composer)
}

/** The slots that the login form, the settings list and the search field pass on. */
object ComposableParts {
    /** The login form's secondary button leaves the form. */
    val SECONDARY_BUTTON_CONTENT: Function2<Composer, Number, Unit> = { composer, _ ->
        Texts.text(StringResources.get(R.string.common_back, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
    }
}

/** The splash is the onboarding: the covers fill its backdrop, onRetry finishes it. */
object Splash {
    @Suppress("UNCHECKED_CAST")
    fun splashScreen(onRetry: Function0<*>, covers: List<*>, composer: Composer, changed: Int) =
        bridge(composer, 0) { showOnboarding(onRetry as () -> Unit, covers as List<String>) }
}

/** The app's filled button; defaults bit 3 leaves enabled at its default. */
fun UiKit.primaryButton(text: String, onClick: Function0<*>, modifier: Modifier, enabled: Boolean, composer: Composer, changed: Int, defaults: Int) =
    bridge(composer, 0) { PrimaryButton(text = text, onClick = { onClick() }, modifier = modifier) }

/** A cover image loaded by the app's image loader; defaults bit 3 leaves alpha at 1. */
fun MediaKit.asyncCover(url: String?, description: String?, modifier: Modifier, alpha: Float, composer: Composer, changed: Int, defaults: Int) =
    bridge(composer, 0) { tvBodyText(url, description, modifier, if (defaults and 0x8 == 0) alpha else 1f) }

object Widgets {
    fun clip(modifier: Modifier, shape: androidx.compose.ui.graphics.Shape): Modifier = UiUtils.clip(modifier, shape)

    /** Material3 OutlinedButton with the given content slot; the other parameters keep their defaults. */
    fun outlinedButton(
        onClick: Function0<*>, modifier: Modifier, enabled: Boolean, shape: Any?, colors: Any?, border: Any?,
        content: Function2<Composer, Number, Unit>, composer: Composer, changed: Int, defaults: Int,
    ) = bridge(composer, 0) {
        OutlinedButton(onClick = { onClick() }, modifier = modifier) { content(currentComposer, 0) }
    }
}

// The image loader for the covers (Coil's, built as its ImageLoader.Builder builds it).


@Suppress("UNCHECKED_CAST")
internal fun MediaImageLoader(
    context: Context, defaults: DefaultRequestOptions, memoryCache: Lazy<*>, diskCache: Lazy<*>, callFactory: Lazy<*>,
    components: ComponentRegistry, options: ImageLoaderOptions,
): ImageLoader = RealImageLoader(
    context, defaults, memoryCache as Lazy<MemoryCache?>, diskCache as Lazy<DiskCache?>, callFactory as Lazy<Call.Factory>,
    EventListener.Factory.NONE, components, options, null,
)

/** The loader's settings: the application context and Coil's default request options. */
class ImageLoaderConfig(context: Context, val kind: Int) {
    val context: Context = context.applicationContext
    val defaults = DefaultRequestOptions()
    internal val options = ImageLoaderOptions()
}

/** Kind 0 makes the memory cache, kind 1 the disk cache under the cache folder. */
class LazyInit(val config: ImageLoaderConfig, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = if (kind == 0) {
        MemoryCache.Builder(config.context).build()
    } else {
        DiskCache.Builder().directory(config.context.cacheDir.resolve("image_cache")).build()
    }
}

/** The registry of interceptors, mappers, keyers, fetchers and decoders; the loader starts with none of its own. */
fun ComponentLists(interceptors: List<*>, mappers: List<*>, keyers: List<*>, fetchers: List<*>, decoders: List<*>) =
    ComponentRegistry()

/** The text of a video in a language (LocalizedText.pick). */
fun ContentKit.localizedText(language: String, texts: Map<String, Map<String, String>>): String = LocalizedText.pick(language, texts)

/** A video's cover image URI. */
fun ContentKit.coverUrl(item: VideoItem, language: String): String? = item.cover.values.firstOrNull()?.firstOrNull()

typealias PlayerCallback = ActionFunction

// The text helpers' names for the editing types.
typealias TextRanges = TextRangeValue
