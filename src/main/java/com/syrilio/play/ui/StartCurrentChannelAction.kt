/*
 * Captures the live screen's selection, store, LiveState, playback flags and player so that each
 * invocation forwards them, unchanged, to startCurrentChannel.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

internal class StartCurrentChannelAction(
    val selected: MutableState<Channel?>,
    val store: Store,
    val st: LiveState,
    val prevId: MutableState<String?>,
    val showInfo: MutableState<Boolean>,
    val failed: MutableState<Boolean>,
    val buffering: MutableState<Boolean>,
    val player: ExoPlayer,
) : Function0<Unit> {
    override fun invoke() {
        // The field set matches RestartCurrentChannelAction; only the target function differs.
        startCurrentChannel(selected, store, st, prevId, showInfo, failed, buffering, player)
    }
}
