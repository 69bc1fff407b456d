/*
 * Lets a DisposableEffect detach the given listener from the player when Compose disposes it, so
 * the listener stops writing state afterward.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** onDispose handle that detaches the ExoPlayer listener. */
internal class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: VodPlayerListener,
) : DisposableEffectResult {
    override fun dispose() = player.removeListener(listener)
}
