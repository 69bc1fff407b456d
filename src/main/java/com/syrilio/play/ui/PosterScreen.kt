/*
 * The movies and series lists: category pills over a grid of posters, each with a favourite star.
 * The wide-grid setting gives larger posters. Favourite keys are "kind:key", as PosterGridItemContent
 * builds them.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syrilio.play.R
import com.syrilio.play.data.Category

/**
 * Filters the given items by the chosen category and draws them under a title bar and a row of
 * category pills; favourites, taps and back go straight through to the grid and bar.
 */
@Composable
fun PosterScreen(
    titleRes: Int, items: List<PosterItem>, cats: List<Category>, favs: Set<String>, wideGrid: Boolean,
    onFav: (String) -> Unit, onBack: () -> Unit, onClick: (PosterItem) -> Unit,
) {
    // The chosen category id is kept across recompositions but not keyed on items, so it survives
    // a new item list; its starting value is the one the next line treats as no filter.
    var cat by remember { mutableStateOf("") }
    // This is recomputed only when items or cat change; with cat set to an id that no item
    // carries, shown becomes empty and the empty state appears.
    val shown = remember(items, cat) { if (cat == "") items else items.filter { it.catId == cat } }
    Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(titleRes), onBack)
        CategoryRow(cats, cat) { cat = it }
        if (shown.isEmpty()) {
            // This is drawn above the grid, which is still composed with no cells; the series
            // title picks the library icon and every other title the movie icon.
            EmptyState(if (titleRes == R.string.series) Icons.Rounded.VideoLibrary else Icons.Rounded.Movie,
                stringResource(R.string.empty), "", Modifier.fillMaxWidth())
        }
        PosterGrid(shown, favs, wideGrid, onFav, onClick)
    }
}

/** A grid of posters, larger when the wide-grid setting is on. */
@Composable
fun PosterGrid(items: List<PosterItem>, favs: Set<String>, wideGrid: Boolean, onFav: (String) -> Unit, onClick: (PosterItem) -> Unit) {
    // Adaptive fits as many columns as the minimum width allows. Inside 16 dp padding, a 600 dp
    // wide screen leaves 568 dp: (568 + 14) / (110 + 14) gives 4 columns, or (568 + 14) / (160 +
    // 14) gives 3 with the wide grid.
    LazyVerticalGrid(
        GridCells.Adaptive(if (wideGrid) 160.dp else 110.dp), Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp), horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The key joins kind and key, so equal keys of different kinds do not clash; each pair
        // must still be unique in the list, because lazy grids reject duplicate keys.
        items(items.size, key = { "${items[it].kind}:${items[it].key}" }) { i -> PosterGridItemContent(items, favs, onFav, onClick, i) }
    }
}

/** One poster with its title and a star that toggles the favourite. */
@Composable
fun PosterCard(item: PosterItem, isFav: Boolean, onFav: () -> Unit, onClick: () -> Unit) {
    val accent = LocalAccent.current
    val shape = RoundedCornerShape(18.dp)
    Column(Modifier.tvClick(shape, onClick = onClick)) {
        // An aspect ratio of 0.68 makes the poster taller than it is wide, about 162 dp tall for a
        // 110 dp cell.
        Box(Modifier.fillMaxWidth().aspectRatio(0.68f).clip(shape).background(Ink.copy(.06f))) {
            // Without artwork, kind L falls back to initials, kind V to the movie icon, and any
            // other kind to the library icon.
            if (item.img.isNotBlank()) AsyncImage(item.img, item.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else if (item.kind == "L") Box(Modifier.align(Alignment.Center)) { Initials(item.name, 56.dp) }
            else Icon(if (item.kind == "V") Icons.Rounded.Movie else Icons.Rounded.VideoLibrary, null,
                Modifier.align(Alignment.Center).size(40.dp), tint = accent)
            // This is declared after the artwork in the same Box, so the star is drawn on top at
            // the top-end corner, with its own click target that calls onFav.
            Box(
                Modifier.align(Alignment.TopEnd).padding(6.dp).size(34.dp).tvClick(CircleShape, onClick = onFav)
                    .background(Panel.copy(alpha = 0.85f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The content description follows isFav, which is how CatalogTest finds and taps
                // the star.
                Icon(if (isFav) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                    stringResource(if (isFav) R.string.detail_fav_remove else R.string.detail_fav_add),
                    tint = if (isFav) accent else Ink)
            }
        }
        Text(item.name, Modifier.padding(horizontal = 4.dp, vertical = 6.dp), maxLines = 2, overflow = TextOverflow.Ellipsis,
            fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
