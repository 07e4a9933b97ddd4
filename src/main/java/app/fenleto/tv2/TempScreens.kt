package app.fenleto.tv2

// TEMPORARY (integration branch only, never on main): empty screens so that AppUtils2 compiles
// while each screen is written. Each screen's developer deletes its stub here.

fun MediaKit.playerScreen(
    ui: UiState, videoId: String, episode: Int, onBack: Function0<*>, onProgress: Function2<*, *, *>, onNext: Function0<*>,
    onSetting: Function1<*, *>, onReplace: Function1<*, *>, composer: Composer, changed: Int,
) {}

class MediaItemLoader {
    suspend fun checkSelection(
        snapshot: PlaybackSnapshot, viewModel: PlaybackViewModel, onAutoSelect: (String, Int) -> Unit, selectedOverride: ObservableValue,
        legacyIndex: ObservableValue, overridePending: ObservableValue, busy: ObservableValue,
    ) {}
}
