/*
 * Defines every navigable destination as a sealed hierarchy, so exhaustive when-expressions must
 * handle each one; singleton objects carry no data.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.SeriesItem
import com.syrilio.play.data.Vod

sealed class Screen {
    data object Login : Screen()
    data object Home : Screen()
    data object Movies : Screen()
    data object SeriesList : Screen()
    data object SearchAll : Screen()
    data object Favs : Screen()
    data object Settings : Screen()
    /**
     * channelId defaults to an empty string when none is passed.
     */
    data class Live(val channelId: String = "") : Screen()

    data class MovieDetail(val item: Vod) : Screen()
    data class SeriesDetail(val item: SeriesItem) : Screen()
    /**
     * index picks the starting entry within items, and key defaults to an empty string.
     */
    data class Player(
        val items: List<PlayItem>,
        val index: Int,
        val key: String = ""
    ) : Screen()
}
