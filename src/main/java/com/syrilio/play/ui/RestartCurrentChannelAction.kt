/*
 * Captures the same live-screen state as StartCurrentChannelAction, but each invocation forwards it to
 * restartCurrentChannel instead.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

internal class RestartCurrentChannelAction(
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
        // The arguments are passed in the same order as in StartCurrentChannelAction's call.
        restartCurrentChannel(selected, store, st, prevId, showInfo, failed, buffering, player)
    }
}
