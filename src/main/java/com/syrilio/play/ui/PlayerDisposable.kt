/*
 * When Compose disposes the player effect, this class stops the handler's pending work and
 * detaches the listener from the player.
 */
package com.syrilio.play.ui

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposable(
        private val handler: Handler,
        private val player: ExoPlayer,
        private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        // A null token removes every pending callback and message on this handler, not only the
        // ones this effect posted.
        handler.removeCallbacksAndMessages(null)
        player.removeListener(listener)
    }
}
