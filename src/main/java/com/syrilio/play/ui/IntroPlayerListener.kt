/*
 * Calls onDone when playback reaches the ended state and also on any player error, so the intro
 * finishes either way.
 */
package com.syrilio.play.ui

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class IntroPlayerListener(
    private val onDone: () -> Unit,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) onDone()
    }
    override fun onPlayerError(error: PlaybackException) = onDone()
}
