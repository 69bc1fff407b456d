/*
 * Keeps Compose state in step with an ExoPlayer: each callback writes one or more mutable states
 * that the UI reads. When an item finishes, the listener records progress in the store and then
 * either loads the next item or shows the controls. It relies on items being non-empty and on
 * index pointing inside it, or the lookups throw.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

import com.syrilio.play.data.CrashLog
import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Store

/**
 * ExoPlayer listener: buffering, end-of-list handling (auto-advance / controls),
 * error, play-state and track updates.
 */
internal class VodPlayerListener(
    private val store: Store,
    private val items: List<PlayItem>,
    private val buffering: MutableState<Boolean>,
    private val index: MutableIntState,
    private val player: ExoPlayer,
    private val resumeText: String,
    private val nextText: String,
    private val err: MutableState<Boolean>,
    private val seekTarget: MutableState<Long?>,
    private val pos: MutableLongState,
    private val dur: MutableLongState,
    private val toast: MutableState<String?>,
    private val controls: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val tracksState: MutableState<Tracks?>,
) : Player.Listener {
    override fun onPlaybackStateChanged(s: Int) {
        // This is assigned on every state change, so buffering turns false as soon as the player
        // becomes idle, ready or ended.
        buffering.value = s == Player.STATE_BUFFERING
        if (s == Player.STATE_ENDED) {
            // Bölüm sonunda çoktan izlendi işaretle,
            // kaydını sil ve sıradakine geç.
            store.clearPos(items[index.intValue].url); store.markWatched(items[index.intValue].url)
            // With three items, finishing index 1 loads index 2, passing index + 1. Finishing
            // index 2, which is lastIndex, loads nothing and sets controls to true instead.
            if (index.intValue < items.lastIndex) loadItem(store, items, player, resumeText, nextText, index, err, buffering,
                seekTarget, pos, dur, toast, index.intValue + 1, true)
            else controls.value = true
        }
    }
    override fun onIsPlayingChanged(p: Boolean) { playing.value = p }
    override fun onPlayerError(error: PlaybackException) {
        // Only sets the flag. The log line holds the error code name and the cause's simple class
        // name, or nothing after the code name when there is no cause.
        err.value = true; CrashLog.note("vod error ${error.errorCodeName} ${error.cause?.javaClass?.simpleName.orEmpty()}")
    }
    /**
     * Replaces the state with the latest Tracks snapshot each time the player reports a change.
     */
    override fun onTracksChanged(t: Tracks) { tracksState.value = t }
}
