/*
 * When the player screen is disposed, this class undoes the window changes it made and then
 * releases the player.
 */
package com.syrilio.play.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer

internal class FullscreenDisposable(
        private val activity: Activity?,
        private val player: ExoPlayer,
        private val view: View,
) : DisposableEffectResult {
    /**
     * Each activity step is null-safe, so with no activity only the player is released.
     */
    override fun dispose() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // UNSPECIFIED hands the choice of orientation back to the system.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.let { WindowCompat.getInsetsController(it.window, view).show(WindowInsetsCompat.Type.systemBars()) }
        // Release comes last because the player must not be used after it.
        player.release()
    }
}
