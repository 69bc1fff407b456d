/*
 * Drives a Media3 ExoPlayer through a list of PlayItems, keeping playback state in Compose state
 * objects that the caller owns and passes in. loadItem starts an item, resuming from the position
 * Store holds for its URL. The player listener moves on to the next item when one ends, and sets
 * isEnded after the last item. seekStep gathers repeated presses into a pending target position
 * instead of seeking the player. The disposable effects register the listener and a lifecycle
 * observer, and put the activity into landscape, keep-screen-on, bars-hidden mode; on dispose they
 * undo all of it and save the current position to Store.
 */
package com.syrilio.play.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Store

/**
 * Resets the per-item state before switching, so the previous item's duration, seek target or
 * ended flag does not carry over. resume only changes the title, and only when no saved position
 * is used.
 */
private fun loadItem(
    store: Store,
    items: List<PlayItem>,
    player: ExoPlayer,
    resumePrompt: String,
    nowPlaying: String,
    currentIndex: MutableIntState,
    isEnded: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    pendingSeek: MutableState<Long?>,
    resumePosition: MutableLongState,
    duration: MutableLongState,
    titleText: MutableState<String>,
    index: Int,
    resume: Boolean = false
) {
    currentIndex.intValue = index
    isEnded.value = false
    isLoading.value = true
    pendingSeek.value = null
    resumePosition.longValue = 0L
    duration.longValue = 0L

    val resumeIt = store.pos(items[index].url)

    // Only resume from the saved position once past the first 15 seconds
    if (resumeIt > 15_000L) {
        // The saved start position is passed to setMediaItem, so playback begins there after
        // prepare without a separate seek. resumePrompt is used as a format string that receives
        // the formatted time.
        player.setMediaItem(MediaItem.fromUri(items[index].url), resumeIt)

        titleText.value = String.format(resumePrompt, fmtTime(resumeIt))
    } else {
        player.setMediaItem(MediaItem.fromUri(items[index].url))
        if (resume) titleText.value = "${nowPlaying}: ${items[index].title}"
    }

    // After prepare, the listener's buffering and ready callbacks update isLoading and duration.
    // playWhenReady starts playback as soon as the item is ready.
    player.prepare()
    player.playWhenReady = true
}

private fun retryHere(
    player: ExoPlayer,
    items: List<PlayItem>,
    resumePosition: MutableLongState,
    isEnded: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    currentIndex: MutableIntState
) {
    // Reloads the current item from resumePosition, not from the player's live position. isEnded
    // is cleared so the item no longer shows as finished.
    val position = resumePosition.longValue
    isEnded.value = false
    isLoading.value = true
    player.setMediaItem(MediaItem.fromUri(items[currentIndex.intValue].url), position)
    player.prepare()
    player.playWhenReady = true
}

private fun togglePlay(player: ExoPlayer) {
    if (player.isPlaying) player.pause() else player.play()
}

// Presses less than 700 ms apart grow the step along the table
private fun seekStep(
    memo: SeekMemo,
    player: ExoPlayer,
    pendingSeek: MutableState<Long?>,
    duration: MutableLongState,
    lastSeekTime: MutableLongState,
    direction: Int,
    fine: Boolean
) {
    // Wall-clock time measures the gap between presses for the streak.
    val now = System.currentTimeMillis()
    memo.streak = if (now - memo.last < 700L) memo.streak + 1 else 0
    memo.last = now

    // Example with coarse steps: presses at 0, 500 and 900 ms give streaks 0, 1 and 2, so steps of
    // 10, 10 and 20 seconds. From 60 s with no pending seek, the target becomes 70 s, then 80 s,
    // then 100 s.
    val steps = if (fine) intArrayOf(1, 1, 2, 3, 5, 10, 15, 30, 60) else intArrayOf(10, 10, 20, 30, 60, 120, 300)
    val s = steps[minOf(memo.streak, steps.size - 1)]
    // The base is the pending target when one exists, otherwise the live position, so repeated
    // presses add up. While duration is still 0 (unknown), only the lower bound of 0 applies.
    pendingSeek.value = ((pendingSeek.value ?: player.currentPosition) + direction * s * 1000L)
        .coerceIn(0L, if (duration.longValue > 0L) duration.longValue else Long.MAX_VALUE)

    lastSeekTime.longValue = now
}

private fun DisposableEffectScope.playerListenerEffect(
    player: ExoPlayer,
    store: Store,
    items: List<PlayItem>,
    isReady: MutableState<Boolean>,
    currentIndex: MutableIntState,
    resumePrompt: String,
    nowPlaying: String,
    isEnded: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    resumePosition: MutableLongState,
    duration: MutableLongState,
    pendingSeek: MutableState<Long?>,
    titleText: MutableState<String>,
    tracks: MutableState<Tracks>
): DisposableEffectResult {
    val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // isLoading is true only while buffering; the ready, ended and idle states all clear
            // it.
            isLoading.value = state == Player.STATE_BUFFERING
            if (state == Player.STATE_READY) {
                isReady.value = true
                val dur = player.duration
                // When the duration is TIME_UNSET, the value stays at the 0 that loadItem set,
                // which leaves the seek clamp open.
                if (dur != C.TIME_UNSET) duration.longValue = dur
            } else if (state == Player.STATE_ENDED) {
                val next = currentIndex.intValue + 1
                // Auto-advance passes resume=true, so the next item's title shows nowPlaying
                // unless a saved position takes over.
                if (next < items.size) {
                    loadItem(
                        store, items, player, resumePrompt, nowPlaying, currentIndex, isEnded, isLoading,
                        pendingSeek, resumePosition, duration, titleText, next, true
                    )
                } else {
                    isEnded.value = true
                }
            }
        }

        // Only clears the loading flag; nothing is reloaded here, while retryHere can reload the
        // current item.
        override fun onPlayerError(error: PlaybackException) { isLoading.value = false }

        override fun onTracksChanged(t: Tracks) { tracks.value = t }
    }
    player.addListener(listener)
    // Removing the listener on dispose stops it from writing into state objects after the
    // composition is gone.
    return onDispose { player.removeListener(listener) }
}

private fun DisposableEffectScope.lifecycleEffect(lifecycle: Lifecycle, player: ExoPlayer): DisposableEffectResult {
    // Only ON_PAUSE is handled; playback is not restarted on resume.
    val obs = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_PAUSE) player.pause() }
    lifecycle.addObserver(obs)
    return onDispose { lifecycle.removeObserver(obs) }
}

private fun DisposableEffectScope.activityEffect(
    activity: Activity?,
    view: View,
    player: ExoPlayer,
    store: Store,
    items: List<PlayItem>,
    currentIndex: MutableIntState
): DisposableEffectResult {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    activity?.let { a -> a.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

    activity?.let { a ->
        WindowCompat.getInsetsController(a.window, view).hide(WindowInsetsCompat.Type.systemBars())
    }

    return onDispose {
        // Dispose always sets portrait orientation, whatever the orientation was before the
        // effect.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        activity?.let { a ->
            WindowCompat.getInsetsController(a.window, view).show(WindowInsetsCompat.Type.systemBars())
        }

        // Save the current position when leaving the player
        val idx = currentIndex.intValue
        // The position is saved only when it is positive, keyed by the item's URL, which loadItem
        // reads back through store.pos.
        if (idx >= 0 && player.currentPosition > 0) {
            store.setPos(items[idx].url, player.currentPosition)
        }
    }
}

@Composable
private fun CtrlBtn(icon: ImageVector, size: Dp, big: Boolean = false, onClick: () -> Unit) {
    // A big button gets a brighter circular backdrop (0.28 alpha against 0.14), and the icon fills
    // 55% of the button size.
    Box(
        modifier = Modifier.size(size)
            .tvClick(CircleShape) { onClick() }
            .background(Color.White.copy(alpha = if (big) 0.28f else 0.14f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, null, modifier = Modifier.size(size * 0.55f), tint = Color.White)
    }
}
