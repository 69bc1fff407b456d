/*
 * Bundles the player, store, playlist and the Compose states that mirror playback (buffering,
 * current index, error, seek target, position, duration, toast, controls, playing and tracks) with
 * two texts. A DisposableEffect can then pass all of them, plus its scope, to
 * playerListenerEffect, whose result Compose later disposes.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Store

internal class VodPlayerListenerEffect(
    private val player: ExoPlayer,
    private val store: Store,
    private val items: List<PlayItem>,
    private val buffering: MutableState<Boolean>,
    private val index: MutableIntState,
    private val resumeText: String,
    private val nextText: String,
    private val err: MutableState<Boolean>,
    private val seekTarget: MutableState<Long?>,
    private val pos: MutableLongState,
    private val dur: MutableLongState,
    private val toast: MutableState<String?>,
    private val controls: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val tracksState: MutableState<Tracks?>
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Argument order must follow playerListenerEffect's parameters, because several share a type:
     * buffering, err, controls and playing are all MutableState<Boolean>, and pos and dur are both
     * MutableLongState. A swap would still compile but wire the wrong state.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        scope.playerListenerEffect(
            player,
            store,
            items,
            playing,
            index,
            resumeText,
            nextText,
            controls,
            buffering,
            pos,
            dur,
            seekTarget,
            toast,
            tracksState,
        )
}
