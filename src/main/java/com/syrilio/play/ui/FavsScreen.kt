/*
 * Favourites of every kind in one grid: channels ("L:"), movies ("V:") and series ("S:") of the
 * loaded catalog whose keys are in favs. A poster opens its screen; its star removes it.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.syrilio.play.R

@Composable
fun FavsScreen(load: Load, favs: Set<String>, wideGrid: Boolean, onFav: (String) -> Unit, onBack: () -> Unit, go: (Screen) -> Unit) {
    val c = (load as? Load.Ready)?.c
    val items = remember(load, favs) {
        val live = c?.live.orEmpty().map { PosterItem("L", it.id, it.name, it.icon, it.categoryId, "") }
        (live + load.vodItems() + load.seriesItems()).filter { "${it.kind}:${it.key}" in favs }
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(R.string.favorites), onBack)
        if (items.isEmpty()) {
            EmptyState(Icons.Rounded.Star, stringResource(R.string.empty_favs_title), stringResource(R.string.empty_favs_hint), Modifier.fillMaxWidth())
        }
        PosterGrid(items, favs, wideGrid, onFav) { p ->
            when (p.kind) {
                "L" -> go(Screen.Live(p.key))
                "V" -> c?.vod?.firstOrNull { it.id == p.key }?.let { go(Screen.MovieDetail(it)) }
                else -> c?.series?.firstOrNull { it.id == p.key }?.let { go(Screen.SeriesDetail(it)) }
            }
        }
    }
}
