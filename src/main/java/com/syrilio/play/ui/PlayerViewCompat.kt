/*
 * Exposes PlayerView's default focus highlight toggle as a static call.
 */
package com.syrilio.play.ui

import androidx.media3.ui.PlayerView

object PlayerViewCompat {
    @JvmStatic
    fun setDefaultFocusHighlightEnabled(view: PlayerView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }
}
