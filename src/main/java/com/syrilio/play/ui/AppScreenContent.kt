/*
 * Draws whichever screen sits on the navigation stack, using state shared across the app. One
 * instance holds the store, the stack, favourites, load state and display settings, and invoking
 * it with a Screen picks the matching composable. Each screen's callbacks are wired back to that
 * shared state: they push or pop the stack, toggle favourite keys, bump the reload counter or
 * write settings. Setting changes update both the in-memory state and the store, so the UI
 * recomposes at once.
 */
package com.syrilio.play.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.syrilio.play.R
import com.syrilio.play.data.Api
import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store

/**
 * The constructor takes the state holders themselves, not their values, so writes from any screen
 * reach every other reader.
 */
class AppScreenContent(
 private val store: Store,
 private val recreate: () -> Unit,
 private val vodPosters: List<PosterItem>,
 private val seriesPosters: List<PosterItem>,
 private val presets: MutableState<List<Preset>>,
 private val profile: MutableState<Profile?>,
 private val stack: SnapshotStateList<Screen>,
 private val favs: MutableState<Set<String>>,
 private val load: MutableState<Load>,
 private val booting: MutableState<Boolean>,
 private val reload: MutableIntState,
 private val big: MutableState<Boolean>,
 private val accentIdx: MutableIntState,
 private val bigText: MutableState<Boolean>,
) {


 @Composable
 operator fun invoke(scope: AnimatedContentScope, s: Screen) {
  // Player and live screens draw edge to edge; all others keep clear of system bars.
  Box(
   Modifier.fillMaxSize().let { if (s is Screen.Player || s is Screen.Live) it else it.safeDrawingPadding() },
   contentAlignment = Alignment.TopStart
  ) {
   // An empty stored language falls back to "ar".
   val lang = store.lang.ifEmpty { "ar" }
   when (s) {
    // Prefills the server from the current profile, or from store.lastServer when there is no
    // profile. A language change is written to the store and then recreate() runs.
    Screen.Login -> LoginScreen(lang, presets.value, profile.value?.server ?: store.lastServer, { store.lang = it; recreate() }, { p -> ProfileSwitch(store, stack, favs, profile, load, booting)(p) ?: 0 })
    // Reload is requested only by incrementing the counter; this class never reads it.
    Screen.Home -> HomeScreen(store, profile.value, load.value, { sc -> appPush(store, stack, sc) }, { reload.intValue++ }, { appReset(store, stack, favs, profile, load) })
    is Screen.Live -> LiveScreen(load.value, store, profile.value, favs.value, { k -> appToggleFav(store, favs, k) }, s.channelId) { appPop(stack) }
    // A poster click finds the VOD entry whose id equals the poster key. If loading is not Ready
    // or no id matches, the click does nothing.
    Screen.Movies -> PosterScreen(R.string.movies, vodPosters, load.value.vodCats(), favs.value, big.value, { k -> appToggleFav(store, favs, k) }, { appPop(stack) }) { p -> (load.value as? Load.Ready)?.c?.vod?.firstOrNull { it.id == p.key }?.let { appPush(store, stack, Screen.MovieDetail(it)) } }
    Screen.SeriesList -> PosterScreen(R.string.series, seriesPosters, load.value.seriesCats(), favs.value, big.value, { k -> appToggleFav(store, favs, k) }, { appPop(stack) }) { p -> (load.value as? Load.Ready)?.c?.series?.firstOrNull { it.id == p.key }?.let { appPush(store, stack, Screen.SeriesDetail(it)) } }
    Screen.SearchAll -> SearchAllScreen(load.value, { appPop(stack) }, { sc -> appPush(store, stack, sc) })
    is Screen.MovieDetail -> MovieDetailScreen(store, profile.value, s.item, favs.value.contains("V:${s.item.id}"), { appToggleFav(store, favs, "V:${s.item.id}") }, { appPop(stack) }) { appPush(store, stack, Screen.Player(listOf(PlayItem(s.item.name, s.item.url)), 0, "V:${s.item.id}")) }
    Screen.Favs -> FavsScreen(load.value, favs.value, big.value, { k -> appToggleFav(store, favs, k) }, { appPop(stack) }, { sc -> appPush(store, stack, sc) })
    // Expiry shows as empty until loading is Ready. The cache-clearing action clears Api's cache
    // first and then bumps reload.
    Screen.Settings -> SettingsScreen(store, lang, profile.value, (load.value as? Load.Ready)?.c?.expiry.orEmpty(), accentIdx.intValue, big.value, { appPop(stack) }, { i -> accentIdx.intValue = i; store.accent = i }, { b -> big.value = b; store.wideGrid = b }, { store.lang = it; recreate() }, { appReset(store, stack, favs, profile, load) }, { reload.intValue++ }, { Api.clearCache(); reload.intValue++ }, bigText.value, { b -> bigText.value = b; store.bigText = b })
    is Screen.SeriesDetail -> SeriesDetailScreen(store, s.item, profile.value, { appPop(stack) }) { items, idx -> appPush(store, stack, Screen.Player(items, idx)) }
    is Screen.Player -> VodPlayerScreen(store, s.items, s.index) { appPop(stack) }
   }
  }
 }
}
