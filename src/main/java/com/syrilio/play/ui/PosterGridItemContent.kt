package com.syrilio.play.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Favourites are keyed as "kind:key".
@Composable internal fun androidx.compose.foundation.lazy.grid.LazyGridItemScope.PosterGridItemContent(items: List<PosterItem>, favs: Set<String>, onFav: (String) -> Unit, onClick: (PosterItem) -> Unit, index: Int) { val p = items[index]; val k = "${p.kind}:${p.key}"; PosterCard(p, k in favs, remember(onFav, k) { PosterGridFavClick(onFav, k) }, remember(onClick, p) { PosterGridItemClick(onClick, p) }) }
