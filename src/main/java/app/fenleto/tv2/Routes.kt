package app.fenleto.tv2

// The routes of the app's back stack; the last one is on screen.

sealed interface Route

data object HomeRoute : Route

data class DetailRoute(val id: String) : Route

/** The player screen's route: a series and the episode number to play. */
data class PlayerRoute(val id: String, val episode: Int) : Route

data object CoinsRoute : Route

data object SettingsRoute : Route

data object LoginRoute : Route

data object AboutRoute : Route

data object ExitRoute : Route

typealias SeriesInfo = PlayerRoute
