/*
 * Builds the home screen: a horizontal pager of four pages (feed, search, library, profile) with a
 * tab bar that scrolls it, and the lazy-list content of the feed, library and search pages. Each
 * content class implements a plain function type so it can be handed to list or composable APIs,
 * and casts its untyped lists and callbacks to the types it needs when it runs. Card taps go back
 * out as video ids, through the open-detail callback or, for the resume row, the open-player
 * callback. ListRestarter stores every pager argument so horizontalLazyList can be called again
 * with the same values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.ui.Alignment
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState

/** One row of video cards, keyed by the video ids unless other keys are given; a click gives the card's index. */
@Composable
private fun VideoRow(videos: List<VideoItem>, language: String, keys: List<Any> = videos.map { it.id }, onClick: (Int) -> Unit) {
    // Cards sit 12dp apart, with 8dp above and below the row.
    LazyRow(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys are looked up by position, so keys must be at least as long as videos, and no two
        // may be equal, because lazy lists reject duplicate keys.
        itemsIndexed(videos, key = { index, _ -> keys[index] }) { index, video ->
            AppUtils2.videoCard(video, language, { onClick(index) }, currentComposer, 0)
        }
    }
}

/**
 * The home feed: the resume row (video, episode and position pairs from saved progress, playing on
 * a tap), then the featured, trending and newest rows, which open the detail.
 */
class HomeListContent(
    val resume: List<*>,
    val ui: UiState,
    val language: String,
    val onOpenPlayer: Function2<*, *, *>,
    val featured: List<*>,
    val onOpenDetail: Function1<*, *>,
    val trending: List<*>,
    val newest: List<*>,
) : Function1<LazyListScope, Unit> {
    /**
     * The casts below assume resume holds pairs of a video and an (Int, Any?) pair, the rows hold
     * VideoItem, and the callbacks accept any values.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        val play = onOpenPlayer as Function2<Any?, Any?, Any?>
        val open = onOpenDetail as Function1<Any?, Any?>
        // With no saved progress the resume row is left out.
        if (resume.isNotEmpty()) {
            scope.item(key = "resume") {
                // A card for each episode with progress, so one series can appear more than once
                val entries = resume as List<Pair<VideoItem, Pair<Int, Any?>>>
                // The key joins id and episode, e.g. id "v7" with episode 3 gives "v7#3", so two
                // episodes of one series stay distinct.
                VideoRow(entries.map { it.first }, language, entries.map { "${it.first.id}#${it.second.first}" }) {
                    // Only the id and the episode number go to the player; the third value in each
                    // entry is not passed here.
                    play(entries[it].first.id, entries[it].second.first)
                }
            }
        }
        // Rows appear in this fixed order, and each name also serves as the item key, apart from
        // "resume".
        for ((key, videos) in listOf("featured" to featured, "trending" to trending, "newest" to newest)) {
            // An empty row is skipped rather than drawn as an empty strip.
            if (videos.isEmpty()) continue
            // The clicked index points into the same list that was drawn, so it picks the tapped
            // video's id.
            scope.item(key = key) { VideoRow(videos as List<VideoItem>, language) { open(videos[it].id) } }
        }
    }
}

/** The library's list: a card per shown video, opening its detail. */
class LibraryListContent(val shown: List<*>, val language: String, val onOpenDetail: Function1<*, *>, val kind: Int) :
    Function1<LazyListScope, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        // Keyed by video id, so shown must not hold the same id twice.
        scope.items(shown as List<VideoItem>, key = { it.id }) { video ->
            AppUtils2.videoCard(video, language, { (onOpenDetail as Function1<Any?, Any?>)(video.id) }, currentComposer, 0)
        }
    }
}

/** Search results: a tap keeps the query among the recent ones and opens the detail. */
class SearchResultsContent(
    val results: List<*>,
    val language: String,
    val queryState: MutableState<Any?>,
    val onOpenDetail: Function1<*, *>,
    val recentState: MutableState<Any?>,
) : Function1<LazyListScope, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        scope.items(results as List<VideoItem>, key = { it.id }) { video ->
            AppUtils2.videoCard(video, language, {
                // The query state must hold a String; surrounding spaces are dropped before it is
                // stored.
                val query = (queryState.value as String).trim()
                // The query moves to the front, any earlier copy is removed, and only five are
                // kept: with recent [b, a, c, d, e], "a" gives [a, b, c, d, e] and "f" gives [f,
                // b, a, c, d].
                recentState.value = (listOf(query) + (recentState.value as List<String>).filter { it != query }).take(5)
                (onOpenDetail as Function1<Any?, Any?>)(video.id)
            }, currentComposer, 0)
        }
    }
}

/** The home pager's pages: the feed, search, library and profile. */
class HomePagerContent(
    val ui: UiState,
    val viewModel: AppViewModel,
    val pager: PagerState,
    val language: String,
    val onOpenDetail: Function1<*, *>,
    val onOpenPlayer: Function2<*, *, *>,
    val onOpenSettings: Function0<*>,
    val onOpenCoins: Function0<*>,
    val onOpenLogin: Function0<*>,
) : Function3<Any?, Composer, Int, Unit> {
    /**
     * padding must be a PaddingValues, because it is cast before use below.
     */
    override fun invoke(padding: Any?, composer: Composer, changed: Int) = bridge(composer, 0) {
        // Page 0 is the feed, 1 search, 2 library; every higher index shows the profile.
        val pages: ListContent = { page ->
            val pageComposer = currentComposer
            when (page) {
                0 -> AppUtils2.homeList(ui, language, onOpenDetail, onOpenPlayer, pageComposer, 0)
                1 -> AppUtils2.searchScreen(ui, language, onOpenDetail, pageComposer, 0)
                2 -> AppUtils2.libraryScreen(ui, language, onOpenDetail, pageComposer, 0)
                else -> AppUtils2.profileScreen(ui, onOpenSettings, onOpenCoins, onOpenLogin, viewModel, pageComposer, 0)
            }
        }
        // The pager has no content padding and no page spacing, full-width pages that snap to the
        // start, and user scrolling turned on.
        AppUtils2.horizontalLazyList(
            Modifier.padding(padding as PaddingValues), pager, PaddingValues(0.dp), PagerDefaults.flingBehavior(pager), true,
            rememberOverscrollEffect(), 0f, PageSize.Fill, PagerDefaults.pageNestedScrollConnection(pager, Orientation.Horizontal),
            Alignment.CenterVertically, SnapPosition.Start, pages, currentComposer, 0, 0,
        )
    }
}

/** The tab bar over the pager: home, search, library and profile, each scrolling to its page. */
class TopBarContent(val kind: Int, val pager: PagerState, val scope: CoroutineScope) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) = bridge(composer, 0) {
        // This order must match the page numbers used in HomePagerContent, since a tab's list
        // index is the page it scrolls to.
        val tabs = listOf(
            ScreenSlotLambda.homeIconContent to ScreenSlotLambda.homeLabelContent,
            ScreenSlotLambda.searchIconContent to ScreenSlotLambda.searchLabelContent,
            ScreenSlotLambda.libraryIconContent to ScreenSlotLambda.libraryLabelContent,
            ScreenSlotLambda.profileIconContent to ScreenSlotLambda.profileLabelContent,
        )
        NavigationBar(Modifier.testTag("tabs")) {
            // A tab is selected while the pager's current page equals its index.
            tabs.forEachIndexed { page, (icon, label) ->
                NavigationBarItem(
                    selected = pager.currentPage == page,
                    onClick = { scope.launch { pager.animateScrollToPage(page) } },
                    icon = { icon(currentComposer, 0) },
                    label = { label(currentComposer, 0) },
                )
            }
        }
    }
}

// The pager's parameters under the names horizontalLazyList gives them.
typealias ListContent = @Composable PagerScope.(Int) -> Unit

/**
 * Holds one call's arguments to horizontalLazyList so the call can be made again later.
 */
class ListRestarter(
    val modifier: Modifier,
    val state: PagerState,
    val contentPadding: PaddingValues,
    val flingPolicy: TargetedFlingBehavior,
    val userScrollEnabled: Boolean,
    val overscroll: OverscrollEffect?,
    val itemSpacing: Float,
    val pageSize: PageSize,
    val connection: NestedScrollConnection,
    val verticalAlignment: Alignment.Vertical,
    val snapPosition: SnapPosition,
    val content: ListContent,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming flags are not used; the stored ones are passed on, and the first set has its
     * lowest bit set.
     */
    override fun invoke(composer: Composer, ignored: Int) = AppUtils2.horizontalLazyList(
        modifier, state, contentPadding, flingPolicy, userScrollEnabled, overscroll, itemSpacing, pageSize, connection,
        verticalAlignment, snapPosition, content, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1),
    )
}
