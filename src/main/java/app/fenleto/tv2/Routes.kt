package app.fenleto.tv2

/** The player screen's route: a series and the episode number to play. */
data class PlayerRoute(val id: String, val episode: Int)

typealias SeriesInfo = PlayerRoute
