/*
 * Holds the app's top-level helpers for the screen stack, saved state and the intro clip. appPush
 * and appPop treat a SnapshotStateList of screens as a back stack that Compose observes, and
 * appPush also records recently opened items in Store. appToggleFav and appResetPlayer write to
 * Store first and then copy the saved values into Compose state so the UI shows them. IntroVideo
 * owns one ExoPlayer for the whole time it is in the composition. The Load extensions read VOD
 * data only from a Ready state.
 */
package com.syrilio.play.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.syrilio.play.R
import com.syrilio.play.data.Api
import com.syrilio.play.data.Category
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store

/**
 * Records a recent entry before pushing the screen. Player screens store their own key unchanged,
 * but only when it is not empty. Series and movie details store "S:" or "V:" plus the item id, so
 * movie id 42 becomes "V:42". Live stores "L:" plus the channel id, but only when it is not empty.
 * Any other screen is pushed without a recent entry.
 */
fun appPush(store: Store, nav: SnapshotStateList<Screen>, screen: Screen) {
    val s = screen
    if (s is Screen.Player) {
        if (s.key.isNotEmpty()) store.pushRecent(s.key)
    } else if (s is Screen.SeriesDetail) {
        store.pushRecent("S:${s.item.id}")
    } else if (s is Screen.MovieDetail) {
        store.pushRecent("V:${s.item.id}")
    } else if (s is Screen.Live) {
        if (s.channelId.isNotEmpty()) store.pushRecent("L:${s.channelId}")
    }
    nav.add(screen)
}

/**
 * The root screen is never removed, so popping a stack with one entry does nothing.
 */
fun appPop(nav: SnapshotStateList<Screen>) { if (nav.size > 1) nav.removeAt(nav.lastIndex) }

// Toggles a favorite and mirrors the persisted set into state so the UI recomposes.
fun appToggleFav(store: Store, favs: MutableState<Set<String>>, key: String) {
    store.toggleFav(key)
    favs.value = store.favs()
}

fun appResetPlayer(
    store: Store,
    nav: SnapshotStateList<Screen>,
    favsState: MutableState<Set<String>>,
    profile: MutableState<Profile?>,
    load: MutableState<Load>,
) {
    // Saved profiles and the active id are cleared and the profile is deselected before favorites
    // are read again, so favsState matches the cleared state rather than the old profile.
    store.saveProfiles(emptyList())
    store.setActiveId("")
    store.useProfile(null)
    favsState.value = store.favs()
    Api.clearCache()
    profile.value = null
    load.value = Load.Idle
    // Clears the whole back stack and leaves Login as the only screen.
    nav.clear()
    nav.add(Screen.Login)
}

// Plays the bundled intro clip full-screen; onDone fires when it ends, after a timeout, or on back.
@Composable
fun IntroVideo(onDone: () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps one player for the life of this composable, and onDispose releases it.
    val exo = remember {
        ExoPlayer.Builder(ctx).build().apply {
            setMediaItem(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.intro)))
            prepare()
            playWhenReady = true
        }
    }
    DisposableEffect(exo) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) onDone()
            }
        }
        exo.addListener(listener)
        // The listener is removed before release, so nothing is called back on a released player.
        onDispose { exo.removeListener(listener); exo.release() }
    }
    // Güvenlik: video açılmazsa asla takılıp kalma.
    LaunchedEffect(Unit) { kotlinx.coroutines.delay(6500); onDone() }
    BackHandler { onDone() } // intro'da geri tuşu atlasın
    AndroidView(
        factory = { c ->
            PlayerView(c).apply {
                player = exo
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                setBackgroundColor(android.graphics.Color.BLACK)
                // Has no controls, zooms to fill the screen and cannot take key focus.
                isFocusable = false
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * Any state other than Ready, or missing content, gives an empty list. Each VOD entry becomes a
 * PosterItem tagged "V", the same prefix appPush uses for movie recents.
 */
fun Load.vodItems(): List<PosterItem> =
    (this as? Load.Ready)?.c?.vod?.map { PosterItem("V", it.id, it.name, it.poster, it.categoryId, it.rating) } ?: emptyList()

/**
 * Gives an empty list unless the state is Ready and has content.
 */
fun Load.vodCats(): List<Category> =
    (this as? Load.Ready)?.c?.vodCats ?: emptyList()
