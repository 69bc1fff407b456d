/*
 * Captures a player, item index, track group, track index and an int state so that, when invoked,
 * it calls selectTrack with exactly those captured values.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

internal class SelectTrackAction(
    private val player: ExoPlayer,
    private val index: Int,
    private val group: Tracks.Group,
    private val trackIndex: Int,
    private val state: MutableIntState
) : () -> Unit {
    override fun invoke() =
        selectTrack(
            player,
            index,
            group,
            trackIndex,
            state
        )
}
