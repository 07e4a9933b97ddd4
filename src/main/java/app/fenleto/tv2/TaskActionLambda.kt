/*
 * Runs one of five UI actions chosen by kind, using up to three captured values that each branch
 * casts to its own types. The actions share a title through the system chooser, advance a pager or
 * signal its end, turn a language setting off, turn a horizontal swipe into a page change, and
 * apply a chosen setting while closing its menu. The secondary constructor takes its arguments in
 * callback, text, state order and stores them in the slots the last branch reads.
 */
package app.fenleto.tv2

import android.content.Context
import android.content.Intent
import app.fenleto.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

class TaskActionLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val context = first as Context
                val video = second as ContentDetails
                val language = third as String?
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        LocalizedText.pick(language!!, video.translations) + " - " + context.getString(R.string.app_name)
                    )
                }
                // The chooser gets no title and lets the user pick the receiving app.
                context.startActivity(Intent.createChooser(share, null))
                Unit
            }
            1 -> {
                val pagerState: PagerState = first as PagerState
                val onEndReached = second as Function0<*>
                val scope = third as CoroutineScope
                // On the last index of PageCatalog.items, the end callback runs; on any other
                // page, a coroutine launched in the given scope acts on the pager.
                if (pagerState.currentPage == PageCatalog.items.lastIndex) {
                    onEndReached.invoke()
                } else {
                    scope.launch(block = SuspendActionLambda(pagerState, null, 5) as suspend CoroutineScope.() -> Unit)
                }
                Unit
            }
            2 -> {
                val onSetting = first as Function1<Any?, Any?>
                val language = second as MutableState<Any?>
                val menuShown = third as MutableState<Any?>
                // Kind 2 stores "off", closes the menu, then reports "off" to the callback.
                language.value = "off"
                menuShown.value = false
                onSetting.invoke("off")
                Unit
            }
            3 -> {
                val swipeDelta = first as Ref.FloatRef
                val details = second as ContentDetails
                val pager = third as PagerState
                // A drag must exceed 160 in either direction to count, and a negative drag moves
                // to the next page; e.g. -200 on page 3 targets page 4, while +200 targets page 2.
                val threshold = 160f

                if (Math.abs(swipeDelta.element) > threshold) {
                    val targetPage = if (swipeDelta.element < 0f) {
                        pager.currentPage + 1
                    } else {
                        pager.currentPage - 1
                    }
                    val list = details.pages
                    // The scroll is requested only when details.pages has an entry with that
                    // index, so swiping past either end does nothing.
                    if (list.any { (it as PageEntry).index == targetPage }) {
                        pager.requestScrollToPage(targetPage)
                    }
                }

                // The accumulated drag is cleared in every case, so the next gesture starts from
                // zero.
                swipeDelta.element = 0f
                Unit
            }
            else -> {
                val onSetting = first as Function1<Any?, Any?>
                val menuShown = second as MutableState<Any?>
                // Kind 4 and any other kind report the chosen text to the callback, then close the
                // menu.
                onSetting.invoke(third as String)
                menuShown.value = false
                Unit
            }
        }
    }

    /**
     * Reorders callback, text, state into the primary order callback, state, text with kind 4,
     * which matches the slots the last branch reads.
     */
    constructor(callback: Function1<*, *>, text: String, state: MutableState<Any?>) : this(callback, state, text, 4)
}
