/*
 * Captures the live screen's selection, store, LiveState, playback flags and player so that each
 * invocation forwards them, unchanged, to liveChannelAction.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Store

class LiveChannelAction(
    val selected: MutableState<*>,
    val store: Store,
    val st: LiveState,
    val prevId: MutableState<*>,
    val showInfo: MutableState<*>,
    val failed: MutableState<*>,
    val buffering: MutableState<*>,
    val player: ExoPlayer,
) : Function0<Unit> {
    override fun invoke() {
        // The field set matches LivePlayerAction; only the target function differs.
        liveChannelAction(selected, store, st, prevId, showInfo, failed, buffering, player)
    }
}
