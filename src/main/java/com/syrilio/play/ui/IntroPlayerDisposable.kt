/*
 * A disposal result that detaches the intro listener first and then releases the ExoPlayer, so the
 * player must not be reused afterwards.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class IntroPlayerDisposable(
    private val player: ExoPlayer,
    private val listener: IntroPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}
