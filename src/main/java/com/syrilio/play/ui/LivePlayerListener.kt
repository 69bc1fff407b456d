/*
 * Reacts to the live player's events to drive the loading and failed flags and a retry ladder that
 * is counted in LiveState.fails.
 */
package com.syrilio.play.ui

import android.os.Handler
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Channel
import com.syrilio.play.data.CrashLog
import com.syrilio.play.data.Store

class LivePlayerListener internal constructor(
    internal val st: LiveState,
    internal val store: Store,
    internal val loading: MutableState<Boolean>,
    internal val failed: MutableState<Boolean>,
    internal val handler: Handler,
    internal val selected: MutableState<Channel?>,
    internal val player: ExoPlayer,
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Loading is true only while buffering, so every other state clears it.
        loading.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) {
            failed.value = false
            // After a recovery, the format that worked is saved to the store. It is written only
            // when it differs from the stored one.
            if (st.fails > 0 && store.liveHls != st.hls) {
                store.liveHls = st.hls
            }
            // Reaching READY resets the ladder, so the next error starts again with a format
            // switch.
            st.fails = 0
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // With no selected channel, the error is ignored and fails is not counted.
        val channel = currentChannel(selected) ?: return
        val errorCodeName = error.errorCodeName
        val simpleName = error.cause?.javaClass?.simpleName ?: ""
        CrashLog.note("live error $errorCodeName $simpleName hls=${st.hls} fails=${st.fails}")
        st.fails = st.fails + 1
        // For example, fails 1 switches the format, fails 2 and 3 re-prepare after one second, and
        // fails 4 or more marks the channel failed.
        if (st.fails == 1) {
            // First failure: switch between HLS and the other source type and reload.
            st.hls = !st.hls
            loadChannel(st, player, channel)
        } else if (st.fails <= 3) {
            // Any exception thrown by the delayed prepare is swallowed by runCatching.
            handler.postDelayed({ runCatching { player.prepare() } }, 1000L)
        } else {
            failed.value = true
        }
    }
}
