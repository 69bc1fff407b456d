/*
 * One series: its episodes from the panel, grouped by season. The chosen season is remembered per
 * series in Store; an episode opens the player with that season's episodes.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.syrilio.play.data.Api
import com.syrilio.play.data.Episode
import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Profile
import com.syrilio.play.data.SeriesItem
import com.syrilio.play.data.Store
import kotlinx.coroutines.CancellationException

/**
 * Shows the cached episodes at once when there are any, then replaces them with a fresh fetch;
 * season pills pick which episodes are listed, and a tap hands that season's list to onPlay.
 */
@Composable
fun SeriesDetailScreen(store: Store, item: SeriesItem, profile: Profile?, onBack: () -> Unit, onPlay: (List<PlayItem>, Int) -> Unit) {
    // Null means nothing is known yet and shows the spinner; the remember key resets this to the
    // new series' cache when item.id changes.
    var episodes by remember(item.id) { mutableStateOf(Api.cachedEpisodes(profile, item.id)) }
    // This is seeded from the season stored for this series, so reopening it returns to the last
    // picked season.
    var season by remember(item.id) { mutableIntStateOf(store.seriesSeason(item.id)) }
    // A failed fetch leaves an empty list, which shows the empty state.
    LaunchedEffect(item.id) {
        // A null profile gives an empty list. On failure, a cached list already shown is kept, and
        // the list becomes empty only when there was none. CancellationException is rethrown so
        // that leaving the screen cancels the fetch instead of counting as a failure.
        episodes = try { profile?.let { Api.episodes(it, item.id) } ?: emptyList() }
            catch (e: CancellationException) { throw e } catch (e: Exception) { episodes ?: emptyList() }
    }
    // Each season number appears once, in ascending order: episode seasons 1, 1, 1, 2, 2 give
    // pills 1 and 2.
    val seasons = episodes.orEmpty().map { it.season }.distinct().sorted()
    // A remembered season that the list no longer has falls back to the first one.
    val current = if (season in seasons) season else seasons.firstOrNull() ?: -1
    // current is -1 only when there are no seasons, so inSeason is then empty and the empty state
    // shows.
    val inSeason = episodes.orEmpty().filter { it.season == current }
    Column(Modifier.fillMaxSize()) {
        TopBar(item.name, onBack)
        if (item.plot.isNotBlank()) Text(item.plot, Modifier.padding(horizontal = 20.dp), color = Muted, fontSize = 14.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
        // The null check comes first, so a pending fetch shows the spinner rather than the empty
        // state.
        when {
            episodes == null -> Box(Modifier.fillMaxWidth().padding(30.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            inSeason.isEmpty() -> EmptyState(Icons.Rounded.VideoLibrary, stringResource(R.string.empty), "", Modifier.fillMaxWidth())
            else -> {
                val seasonLabel = stringResource(R.string.season)
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A pick updates the local state and also writes it to Store, so it outlives
                    // the screen.
                    items(seasons) { n -> Pill("$seasonLabel $n", n == current) { season = n; store.setSeriesSeason(item.id, n) } }
                }
                Text(stringResource(R.string.episodes), Modifier.padding(horizontal = 20.dp), color = Muted, fontSize = 13.sp)
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keys are episode ids and must be unique within a season; i is also the
                    // tapped episode's position in the mapped PlayItem list handed to onPlay.
                    itemsIndexed(inSeason, key = { _, e -> e.id }) { i, e ->
                        EpisodeRow(e, store.watched(e.url)) { onPlay(inSeason.map { PlayItem(it.title, it.url) }, i) }
                    }
                }
            }
        }
    }
}

@Composable
private fun EpisodeRow(e: Episode, watched: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    val accent = LocalAccent.current
    Row(Modifier.fillMaxWidth().tvClick(shape, onClick = onClick).background(Ink.copy(alpha = .05f), shape).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // A 72 by 44 dp thumbnail, which shows a play icon in the accent colour when there is no
        // image.
        Box(Modifier.size(72.dp, 44.dp).clip(RoundedCornerShape(10.dp)).background(Ink.copy(.06f)), contentAlignment = Alignment.Center) {
            if (e.image.isNotBlank()) AsyncImage(e.image, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else Icon(Icons.Rounded.PlayArrow, null, tint = accent)
        }
        Spacer(Modifier.width(12.dp))
        // Watched episodes are drawn in Muted; the number prefix comes from e.num, not from the
        // list position.
        Text("${e.num}. ${e.title}", Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium,
            color = if (watched) Muted else Ink)
    }
}
