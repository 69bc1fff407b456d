/*
 * Shows a search field over a list of matching catalog entries from the live, vod and series lists
 * of the loaded catalog. Typing changes q, which restarts a keyed effect that waits briefly,
 * filters all three lists on a background dispatcher and publishes the combined hits into results.
 * The list redraws from results, and a tapped row opens a screen chosen by the hit's kind tag "L",
 * "V" or anything else (series). Nothing is searched or opened until load is Load.Ready.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syrilio.play.R
import com.syrilio.play.data.Catalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun SearchAllScreen(load: Load, onBack: () -> Unit, go: (Screen) -> Unit) {
    var q by remember { mutableStateOf("") }
    var keyboard by remember { mutableStateOf(false) }
    // Held as a State object rather than a delegate so the effect's coroutine can assign
    // results.value. The list keeps its previous contents until a new search completes or the
    // query becomes too short.
    val results = remember { mutableStateOf<List<Hit>>(emptyList()) }
    val fr = remember { FocusRequester() }
    // Null unless load is Load.Ready, which makes the search effect clear results and row clicks
    // do nothing.
    val c = (load as? Load.Ready)?.c
    val accent = LocalAccent.current
    // Asks for focus 300 ms after first composition, and runCatching drops any exception
    // requestFocus throws instead of crashing the screen.
    LaunchedEffect(Unit) { delay(300); runCatching { fr.requestFocus() } }
    // Keyed on q and c, so every keystroke cancels the running search, including its delay, and
    // starts a new one. Only a pause of 300 ms lets a search finish.
    LaunchedEffect(q, c) {
        val query = q.trim()
        // Queries shorter than two characters after trimming clear the list. For example, "a "
        // trims to "a" and shows nothing, while "ab" searches.
        if (query.length < 2 || c == null) { results.value = emptyList(); return@LaunchedEffect }
        // Debounce typing, then search the catalog off the main thread
        delay(300)
        results.value = withContext(Dispatchers.Default) {
            // Matching ignores case. Live hits are deduplicated by id before the cap, and each
            // list is capped at 40, so at most 120 hits come back.
            val live = c.live.asSequence().filter { it.name.contains(query, true) }.distinctBy { it.id }.take(40)
                .map { Hit("L", it.id, it.name, it.icon) }.toList()
            val vod = c.vod.asSequence().filter { it.name.contains(query, true) }.take(40)
                .map { Hit("V", it.id, it.name, it.poster) }.toList()
            val ser = c.series.asSequence().filter { it.name.contains(query, true) }.take(40)
                .map { Hit("S", it.id, it.name, it.poster) }.toList()
            // Live hits come first, then movies, then series, and this order is the display order.
            live + vod + ser
        }
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(R.string.search), onBack)
        TvField(q, { q = it }, keyboard, { keyboard = it },
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).focusRequester(fr),
            placeholder = stringResource(R.string.search_all), leadingIcon = { Icon(Icons.Rounded.Search, null) },
            shape = RoundedCornerShape(26.dp))
        Spacer(Modifier.height(8.dp))
        val list = results.value
        // Shows only when a query of two or more characters has no hits. It also appears during
        // the wait after the query first reaches two characters, because results is still empty
        // then.
        if (q.trim().length >= 2 && list.isEmpty()) {
            EmptyState(Icons.Rounded.Search, stringResource(R.string.no_results), stringResource(R.string.empty_search_hint),
                Modifier.fillMaxWidth().padding(vertical = 30.dp))
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The key joins kind and id, for example "V" and "12" give "V12", so a movie and a
            // series with the same id stay separate items.
            items(list, key = { it.kind + it.id }) { hit ->
                val shape = RoundedCornerShape(16.dp)
                Row(Modifier.fillMaxWidth()
                    .tvClick(shape = shape) {
                        // A live hit navigates by id alone. Movie and series hits are looked up
                        // again by id in the current catalog, and nothing happens if no entry
                        // matches.
                        if (c == null) return@tvClick
                        when (hit.kind) {
                            "L" -> go(Screen.Live(hit.id))
                            "V" -> c.vod.find { it.id == hit.id }?.let { v -> go(Screen.MovieDetail(v)) }
                            else -> c.series.find { it.id == hit.id }?.let { s -> go(Screen.SeriesDetail(s)) }
                        }
                    }
                    .background(Ink.copy(alpha = .05f), shape).padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)).background(Color.White), contentAlignment = Alignment.Center) {
                        when {
                            // A non-blank image URL wins. Live logos use Fit with 4 dp padding so
                            // the whole logo shows, while posters use Crop to fill the 46 dp
                            // square.
                            hit.img.isNotBlank() -> AsyncImage(model = hit.img, contentDescription = null,
                                contentScale = if (hit.kind == "L") ContentScale.Fit else ContentScale.Crop,
                                modifier = Modifier.fillMaxSize().padding(if (hit.kind == "L") 4.dp else 0.dp))
                            // Without an image, live entries show initials of their name, and
                            // other kinds show a movie or library icon in the accent color.
                            hit.kind == "L" -> Initials(hit.name, 36.dp)
                            else -> Icon(if (hit.kind == "V") Icons.Rounded.Movie else Icons.Rounded.VideoLibrary,
                                null, tint = accent)
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    Text(hit.name, maxLines = 2, overflow = TextOverflow.Ellipsis,
                        fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(8.dp))
                    // The badge text follows the same kind mapping as the click handler: "L" is
                    // live, "V" is movies and anything else is series.
                    Text(stringResource(when (hit.kind) { "L" -> R.string.live ; "V" -> R.string.movies ; else -> R.string.series }),
                        color = accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
