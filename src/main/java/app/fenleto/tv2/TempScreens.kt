package app.fenleto.tv2

// TEMPORARY (integration branch only, never on main): empty screens so that AppUtils2 compiles
// while each screen is written. Each screen's developer deletes its stub here.

fun RuntimeKit.coinsScreen(ui: UiState, onBack: Function0<*>, onSelect: Function1<*, *>, composer: Composer, changed: Int) {}

fun RuntimeKit.settingsScreen(
    ui: UiState, onBack: Function0<*>, onOpenAbout: Function0<*>, onAction: Function0<*>, onSubtitleSize: Function1<*, *>,
    onSubtitleLang: Function1<*, *>, composer: Composer, changed: Int,
) {}

fun RuntimeKit.loginScreen(onBack: Function0<*>, composer: Composer, changed: Int) {}

fun RuntimeKit.aboutScreen(ui: UiState, onBack: Function0<*>, onAction: Function0<*>, composer: Composer, changed: Int) {}
