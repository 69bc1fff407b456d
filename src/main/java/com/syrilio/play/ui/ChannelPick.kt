/*
 * Binds one channel to the full pick context: the wide and fullscreen layout, selection, panel,
 * store, LiveState, playback flags, player, and the lock and PIN state.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

internal class ChannelPick(
    val channel: Channel,
    val wide: Boolean,
    val fullscreen: MutableState<Boolean>,
    val selected: MutableState<Channel?>,
    val panelOpen: MutableState<Boolean>,
    val store: Store,
    val st: LiveState,
    val prevId: MutableState<String?>,
    val showInfo: MutableState<Boolean>,
    val failed: MutableState<Boolean>,
    val buffering: MutableState<Boolean>,
    val player: ExoPlayer,
    val unlocked: MutableSet<String>,
    val locked: MutableState<Set<String>>,
    val pinReq: MutableState<PinReq?>,
) : Function0<Unit> {
    override fun invoke() {
        // pick takes the channel as its last argument, after the context, so every row's callback
        // shares one call shape and differs only in the bound channel.
        pickChannel(
            wide, fullscreen, selected, panelOpen, store, st, prevId, showInfo, failed, buffering, player, unlocked,
            locked, pinReq, channel
        )
    }
}
