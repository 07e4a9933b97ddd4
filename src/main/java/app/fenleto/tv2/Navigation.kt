@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.runtime.RememberObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.FunctionReferenceImpl
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Back-stack moves without arguments: the back kinds pop the top route, the others push a screen. */
class StackAction(val stack: SnapshotStateList<Any?>, val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            3 -> stack.add(SettingsRoute)
            4 -> stack.add(CoinsRoute)
            5 -> stack.add(LoginRoute)
            10 -> stack.add(AboutRoute)
            else -> stack.removeAt(stack.lastIndex)
        }
    }
}

/** Kind 0 opens a video's detail; kind 1 replaces the top route (the player moving to another episode). */
class StackOpen(val stack: SnapshotStateList<Any?>, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        if (kind == 0) stack.add(DetailRoute(value as String)) else stack[stack.lastIndex] = value as Route
    }
}

/** Kind 3 opens the player for (video id, episode); kind 2 restarts appNavHost. */
class NavCallback(val changed: Int, val kind: Int, val target: Any?) : Function2<Any?, Any?, Unit> {
    constructor(kind: Int, target: Any?) : this(0, kind, target)

    override fun invoke(p1: Any?, p2: Any?) {
        if (kind == 3) {
            (target as SnapshotStateList<Any?>).add(PlayerRoute(p1 as String, p2 as Int))
        } else {
            AppUtils2.appNavHost(target as AppViewModel, p1 as Composer, updateChangedFlags(changed or 1))
        }
    }
}

/** Kind 3 plays an episode of the detail route's video; kind 4 buys a coin pack, and once paid adds it and goes back. */
class OpenCallback(val kind: Int, val first: Any?, val second: Any?) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        if (kind == 4) {
            val coins = value as Int
            if (BillingService.purchase(coins)) {
                (first as AppViewModel).addCoins(coins)
                val stack = second as SnapshotStateList<Any?>
                stack.removeAt(stack.lastIndex)
            }
            return
        }
        val stack = first as SnapshotStateList<Any?>
        stack.add(PlayerRoute((second as DetailRoute).id, value as Int))
    }
}

/** Kind 3 toggles the detail route's video as a favorite; kind 8 puts a recent query back into the field. */
class BoundAction(val kind: Int, val first: Any?, val second: Any?) : Function0<Unit> {
    constructor(state: MutableState<Any?>, kind: Int, value: Any?) : this(kind, state, value)

    override fun invoke() {
        if (kind == 3) {
            (first as AppViewModel).toggleFavorite((second as DetailRoute).id)
        } else {
            @Suppress("UNCHECKED_CAST")
            (first as MutableState<Any?>).value = second
        }
    }
}

/** Kind 9 stores the subtitle language; kind 15 sets the search query. */
class BoundSetter(val kind: Int, val target: Any?) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        if (kind == 9) {
            (target as AppViewModel).setSubtitleLang(value as String)
        } else {
            @Suppress("UNCHECKED_CAST")
            (target as MutableState<Any?>).value = value
        }
    }
}

/** Initial values: kind 2 is the image loader's HTTP client, 13 the home pager's page count, the others the states that rememberSaveable keeps. */
class IndexedFactory(val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        2 -> OkHttpClient()
        11 -> mutableStateOf("")
        13 -> 4
        14 -> mutableStateOf<String?>(null)
        15 -> mutableStateOf(1)
        else -> mutableStateOf(false)
    }
}

/** Orders videos: kind 10 newest first (new ones, then by id), kind 11 most viewed first. */
class VideoComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val first = a as VideoItem
        val second = b as VideoItem
        return if (kind == 10) {
            compareValuesBy(second, first, { it.new }, { it.id })
        } else {
            second.views.compareTo(first.views)
        }
    }
}

/** The player's next episode: the following one of the same video, or back out of the player after the last. */
class PlayerNextAction(
    val onReplace: Function1<*, *>,
    val stack: SnapshotStateList<Any?>,
    val uiHolder: State<*>,
    val route: PlayerRoute,
    val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        val video = (uiHolder.value as UiState).videos.firstOrNull { (it as VideoItem).id == route.id } as VideoItem?
        val next = video?.episodes?.firstOrNull { it.number == route.episode + 1 }
        @Suppress("UNCHECKED_CAST")
        if (next != null) (onReplace as Function1<Any?, Any?>)(PlayerRoute(route.id, next.number)) else stack.removeAt(stack.lastIndex)
    }
}

/**
 * The cold-open overlay's effects. Kind 26 shows it and counts down from 3, a second a step;
 * kind 27 dismisses it once the countdown has run while it is shown.
 */
class SuspendBlock(val first: Any?, val second: Any?, val completion: Any?, val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 26) {
            @Suppress("UNCHECKED_CAST")
            (first as MutableState<Any?>).value = true
            val countdown = second as MutableIntState
            while (countdown.intValue > 0) {
                delay(1000)
                countdown.intValue -= 1
            }
        } else if ((second as State<*>).value as Boolean) {
            delay(3500)
            (first as Function0<*>)()
        }
    }
}

/** Dismisses the cold-open overlay: it is marked seen and the pending episode opens in the player. */
class ColdOpenDismiss(
    val viewModel: AppViewModel,
    val coldOpen: MutableState<Any?>,
    val pendingId: MutableState<Any?>,
    val onOpenPlayer: Function2<*, *, *>,
    val pendingEpisode: MutableState<Any?>,
) : Function0<Unit> {
    override fun invoke() {
        if (!(coldOpen.value as Boolean)) return
        coldOpen.value = false
        viewModel.markColdOpenSeen()
        val id = pendingId.value as String? ?: return
        @Suppress("UNCHECKED_CAST")
        (onOpenPlayer as Function2<Any?, Any?, Any?>)(id, pendingEpisode.value as Int)
    }
}

/** After the catalog, history and account have loaded, picks what to resume (MediaItemLoader.checkSelection). */
class HomeEffectTask(
    val ui: UiState,
    val viewModel: AppViewModel,
    val onOpenPlayer: Function2<*, *, *>,
    val handled: MutableState<Any?>,
    val pendingId: MutableState<Any?>,
    val pendingEpisode: MutableState<Any?>,
    val coldOpen: MutableState<Any?>,
    val completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        MediaItemLoader().checkSelection(
            ui, viewModel, onOpenPlayer as (String, Int) -> Unit, pendingId, pendingEpisode, coldOpen, handled,
        )
    }
}

// Restarters: rerun a composer-level function when its scope is invalidated.

class HomeRestarter(
    val ui: UiState,
    val viewModel: AppViewModel,
    val onOpenDetail: Function1<*, *>,
    val onOpenPlayer: Function2<*, *, *>,
    val onOpenSettings: Function0<*>,
    val onOpenCoins: Function0<*>,
    val onOpenLogin: Function0<*>,
    val changed: Int,
    val kind: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) = AppUtils2.homeScreen(
        ui, viewModel, onOpenDetail, onOpenPlayer, onOpenSettings, onOpenCoins, onOpenLogin, composer,
        updateChangedFlags(changed or 1),
    )
}

/** Kind 0 reruns coldOpenOverlay, kind 1 videoCard. */
class ColdOpenRestarter(val item: VideoItem, val language: String, val onClick: Function0<*>, val changed: Int, val kind: Int) :
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) = if (kind == 0) {
        AppUtils2.coldOpenOverlay(item, language, onClick, composer, updateChangedFlags(changed or 1))
    } else {
        AppUtils2.videoCard(item, language, onClick, composer, updateChangedFlags(changed or 1))
    }
}

/** Kind 0 reruns searchScreen, kind 1 libraryScreen. */
class VideoListRestarter(val ui: UiState, val language: String, val onOpenDetail: Function1<*, *>, val changed: Int, val kind: Int) :
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) = if (kind == 0) {
        AppUtils2.searchScreen(ui, language, onOpenDetail, composer, updateChangedFlags(changed or 1))
    } else {
        AppUtils2.libraryScreen(ui, language, onOpenDetail, composer, updateChangedFlags(changed or 1))
    }
}

class HomeListRestarter(
    val ui: UiState,
    val language: String,
    val onOpenDetail: Function1<*, *>,
    val onOpenPlayer: Function2<*, *, *>,
    val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) =
        AppUtils2.homeList(ui, language, onOpenDetail, onOpenPlayer, composer, updateChangedFlags(changed or 1))
}

class ProfileRestarter(
    val ui: UiState,
    val onOpenSettings: Function0<*>,
    val onOpenCoins: Function0<*>,
    val onOpenLogin: Function0<*>,
    val viewModel: AppViewModel,
    val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) = AppUtils2.profileScreen(
        ui, onOpenSettings, onOpenCoins, onOpenLogin, viewModel, composer, updateChangedFlags(changed or 1),
    )
}

class ChipRestarter(val label: String, val selected: Boolean, val onClick: Function0<*>, val changed: Int) :
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) =
        AppUtils2.tabChip(label, selected, onClick, composer, updateChangedFlags(changed or 1))
}

/** Sets a Boolean state: kind 5 clears it (the library's history tab), the others set it. */
class ToggleAction(val target: MutableState<Any?>, val kind: Int) : Function0<Unit> {
    override fun invoke() {
        target.value = kind != 5
    }
}

typealias StateToggle = ToggleAction

/** A bound reference to one of AppViewModel's members, as the screens pass them. */
class FunctionRef0(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val kind: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Any?> {
    override fun invoke() = (boundReceiver as AppViewModel).logout()
}

class FunctionRef1(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val kind: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {
    override fun invoke(value: Any?) {
        val viewModel = boundReceiver as AppViewModel
        if (kind == 3) viewModel.setSubtitleSize(value as Int) else viewModel.setSubtitleLang(value as String)
    }
}

/** Collects a flow into the produced state while the lifecycle is at least at stage. */
class FlowCollectorTask(
    val lifecycle: Lifecycle,
    val stage: Lifecycle.State,
    val context: CoroutineContext,
    val flow: Flow<*>,
    val completion: Any?,
    val kind: Int,
) : suspend (MutableState<Any?>) -> Unit {
    override suspend fun invoke(state: MutableState<Any?>) {
        lifecycle.repeatOnLifecycle(stage) {
            if (context == EmptyCoroutineContext) flow.collect { state.value = it } else withContext(context) { flow.collect { state.value = it } }
        }
    }
}

/** Runs a producer on the state it fills. */
class StateProducerTask(val producer: Function2<*, *, *>, val state: State<*>, val completion: Any?, val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        (producer as suspend (MutableState<Any?>) -> Unit)(state as MutableState<Any?>)
    }
}

/** A remembered effect: its block runs in the composition's context from the time it is remembered until it is forgotten. */
class LaunchedTask(context: CoroutineContext, val block: Function2<*, *, *>) : RememberObserver {
    private val scope = CoroutineScope(context)
    private var job: Job? = null

    override fun onRemembered() {
        job?.cancel()
        @Suppress("UNCHECKED_CAST")
        job = scope.launch(block = block as suspend CoroutineScope.() -> Unit)
    }

    override fun onForgotten() {
        job?.cancel()
        job = null
    }

    override fun onAbandoned() {
        job?.cancel()
        job = null
    }
}
