/*
 * Holds the activity, which may be null, along with its view, the player, the store, the playlist
 * and the current index, so a DisposableEffect can pass them with its scope to
 * activityEffect.
 */
package com.syrilio.play.ui

import android.app.Activity
import android.view.View

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.media3.exoplayer.ExoPlayer

import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Store

internal class VodActivityEffect(
    private val act: Activity?,
    private val view: View,
    private val player: ExoPlayer,
    private val store: Store,
    private val items: List<PlayItem>,
    private val index: MutableIntState
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Arguments must match activityEffect's parameter order; Compose disposes the returned
     * result when the effect leaves composition or restarts.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        scope.activityEffect(
            act,
            view,
            player,
            store,
            items,
            index,
        )
}
