/*
 * Draws the home menu: a header with the app name, the profile name and a spinner, an optional
 * error card, a row of recent items, six navigation tiles and an expiry footer. The passed-in load
 * state drives it. Only Load.Ready supplies content counts, recents and expiry. Busy adds a
 * spinner, and Fail adds retry and reset buttons. A one-shot effect flips the shown flag so the
 * tiles fade and slide in with staggered delays, then tries to give the first tile focus.
 * Navigation goes out through go, and retry and reset are handed unchanged to the error card's
 * buttons.
 */
package com.syrilio.play.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrilio.play.R
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import kotlinx.coroutines.delay

@Composable
fun HomeScreen(store: Store, profile: Profile?, load: Load, go: (Screen) -> Unit, retry: () -> Unit, reset: () -> Unit) {
    // Starts false so every tile animation begins at 0 and only runs once the launched effect sets
    // it true after the first frame.
    var shown by remember { mutableStateOf(false) }
    val first = remember { FocusRequester() }
    val wide = isWide()
    val accent = LocalAccent.current
    // Runs once per entry into composition. The focus request is wrapped in runCatching because
    // the requester is attached only to the first wide tile when there are no recents, and
    // requesting focus through an unattached FocusRequester throws.
    LaunchedEffect(Unit) { shown = true; delay(450); runCatching { first.requestFocus() } }
    // c is null whenever load is not Load.Ready, so during Busy or Fail the counts, recents and
    // expiry all fall back to their empty forms.
    val c = (load as? Load.Ready)?.c

    // The list is rebuilt on every recomposition, and its order fixes both the grid position and
    // the animation delay of each tile. Only the first three get a count, and only once c is
    // available.
    val tiles = listOf(
        Tile(R.string.live, Icons.Rounded.LiveTv, Screen.Live(), c?.live?.size),
        Tile(R.string.movies, Icons.Rounded.Movie, Screen.Movies, c?.vod?.size),
        Tile(R.string.series, Icons.Rounded.VideoLibrary, Screen.SeriesList, c?.series?.size),
        Tile(R.string.search, Icons.Rounded.Search, Screen.SearchAll, null),
        Tile(R.string.favorites, Icons.Rounded.Star, Screen.Favs, null),
        Tile(R.string.settings, Icons.Rounded.Settings, Screen.Settings, null)
    )
    // A null result hides the footer at the bottom of the screen.
    val expiry = expiryText(c?.expiry ?: "")
    // Keyed on c, so recents are rebuilt only when a different content value arrives. Changes in
    // store alone do not refresh them until c changes.
    val recents = remember(c) { buildRecents(store, c) }

    // Kurulum rehberi: ilk açılışta bir kez. Diyalog kapanınca işaretlenir.
    var tour by remember { mutableStateOf(!store.tourDone) }
    // Requiring c keeps the dialog hidden until content has loaded, even on a first launch that is
    // still Busy or has failed.
    if (tour && c != null) TourDialog {
        store.tourDone = true; tour = false
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Row(Modifier.padding(top = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // An absent profile shows an empty line, so the header height stays the same.
                Text(stringResource(R.string.app_name), fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold, fontSize = 34.sp)
                Text(profile?.name ?: "", color = accent)
            }
            // The spinner appears only for Busy, and it sits beside the title without shifting the
            // rest of the layout.
            if (load is Load.Busy) CircularProgressIndicator(
                Modifier.size(26.dp), strokeWidth = 3.dp, color = neon
            )
        }
        Spacer(Modifier.height(18.dp))
        if (load is Load.Fail) {
            Column(Modifier.fillMaxWidth().glass().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // load is smart-cast to Load.Fail here, and its auth flag picks between the
                // authentication and the network message.
                Text(stringResource(if (load.auth) R.string.err_auth else R.string.err_net))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(retry, shape = RoundedCornerShape(24.dp), modifier = Modifier.tvFocusFx(RoundedCornerShape(24.dp), 1.03f)) { Text(stringResource(R.string.retry)) }
                    OutlinedButton(reset, shape = RoundedCornerShape(24.dp), modifier = Modifier.tvFocusFx(RoundedCornerShape(24.dp), 1.03f)) { Text(stringResource(R.string.to_setup)) }
                }
            }
            Spacer(Modifier.height(14.dp))
        }
        if (recents.isNotEmpty()) {
            Text(stringResource(R.string.recents), Modifier.padding(start = 4.dp, bottom = 4.dp), color = ink.copy(alpha = 0.6f), fontSize = 13.sp)
            LazyRow(contentPadding = PaddingValues(horizontal = 2.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keys must be unique within recents, because a lazy list rejects duplicate keys.
                // Stable keys also keep each item's state when the list order changes.
                items(recents, key = { it.key }) { r -> recentItem(r, go) }
            }
            Spacer(Modifier.height(8.dp))
        }
        // Wide layouts place the six tiles in a fixed three-column grid of two rows. Otherwise
        // they stack in a scrolling column.
        if (wide) {
            // weight(1f) makes the tile area take the height left after the header, error card and
            // recents, which keeps the expiry footer at the bottom.
            LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.weight(1f), contentPadding = PaddingValues(10.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                itemsIndexed(tiles) { i, t ->
                    val aT by animateFloatAsState(if (shown) 1f else 0f, tween(600, i * 90), label = "tile$i")
                    val sh = RoundedCornerShape(28.dp)
                    Column(
                        Modifier
                            .then(if (i == 0 && recents.isEmpty()) Modifier.focusRequester(first) else Modifier)
                            .graphicsLayer {
                                // The values are derived from aT. At aT = 0.5 the tile is half
                                // transparent, 35 px below its place and tilted -0.6 degrees. At
                                // aT = 1 all offsets are zero.
                                alpha = aT
                                translationY = (1f - aT) * 70f
                                rotationZ = (1 - aT) * -1.2f
                            }
                            .tvClick(sh) { go(t.to) }
                            .glass(sh)
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        accent.copy(alpha = 0.14f),
                                        Color.Transparent
                                    )
                                )
                            )
                            .padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon is drawn inside a 72 dp circle tinted with the accent at 20
                        // percent alpha.
                        Box(
                            Modifier
                                .size(72.dp)
                                .clip(CircleShape)
                                .background(accent.copy(alpha = 0.2f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(t.icon, null, tint = accent, modifier = Modifier.size(36.dp))
                        }
                        Text(
                            stringResource(t.title),
                            fontFamily = FontFamily.Serif,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 24.sp,
                            textAlign = TextAlign.Center
                        )
                        // count is a stable val, so it is smart-cast to non-null and shows only
                        // for the tiles that carry a size.
                        if (t.count != null) Text(t.count.toString(), color = ink.copy(alpha = 0.55f))
                    }
                }
            }
        } else {
            // padding comes after verticalScroll, so the 6 dp padding scrolls with the content
            // instead of framing the viewport.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 6.dp)) {
                tiles.forEachIndexed { i, t ->
                    val aT by animateFloatAsState(if (shown) 1f else 0f, tween(600, i * 90), label = "tile$i")
                    val sh = RoundedCornerShape(30.dp)
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 14.dp).graphicsLayer {
                            alpha = aT; translationY = (1f - aT) * 60f
                        }.tvClick(sh) { go(t.to) }
                            .glass(sh)
                            .background(Brush.horizontalGradient(listOf(accent.copy(alpha = 0.16f), Color.Transparent)))
                            .padding(22.dp), verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            Modifier
                                .size(54.dp)
                                .clip(CircleShape)
                                .background(accent.copy(alpha = 0.2f)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The icon is smaller here to fit the 54 dp circle of the row layout.
                            Icon(t.icon, null, tint = accent, modifier = Modifier.size(28.dp))
                        }
                        Spacer(Modifier.width(16.dp))
                        // weight(1f) on the title pushes the count to the row's right edge.
                        Text(stringResource(t.title), Modifier.weight(1f), fontFamily = FontFamily.Serif, fontWeight = FontWeight.SemiBold, fontSize = 24.sp)
                        if (t.count != null) Text(t.count.toString(), color = ink.copy(alpha = 0.55f))
                    }
                }
            }
        }
        // Placed after the weighted tile area, so the footer always stays below it at the bottom
        // of the column.
        if (expiry != null) Text(
            expiry, Modifier.fillMaxWidth().padding(vertical = 10.dp),
            color = accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
        )
    }
}
