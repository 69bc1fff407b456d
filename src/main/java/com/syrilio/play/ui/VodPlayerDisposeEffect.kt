/*
 * Builds the result that, when the player screen leaves composition, saves progress for the
 * current item, undoes the window changes on the activity and finally releases the player.
 */
package com.syrilio.play.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer

import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Store

/** Save watched position/duration, restore orientation/flags, release player on dispose. */
inline fun VodPlayerDisposeEffect(player: ExoPlayer, store: Store, items: List<PlayItem>, act: Activity?, index: MutableIntState, view: View): DisposableEffectResult =
            object : DisposableEffectResult {
                override fun dispose() {
                    // Both values are read before release, which comes last. Duration is negative
                    // while unknown, so the over-a-minute checks skip that case.
                    val p = player.currentPosition; val d = player.duration
                    if (d > 60_000) store.saveDur(items[index.intValue].url, d)
                    // For d = 600_000, only positions from 15_000 to 570_000 are saved; the first
                    // 15 s and the last 30 s are not saved.
                    if (d > 60_000 && p in 15_000..(d - 30_000)) store.savePos(items[index.intValue].url, p)
                    // With d = 600_000, the item counts as watched from p = 552_000 on, so
                    // positions 552_000..570_000 are both saved and marked watched.
                    if (d > 60_000 && p.toDouble() / d.toDouble() >= 0.92) store.markWatched(items[index.intValue].url)
                    // A null activity skips all three window restores, but the player is still
                    // released.
                    act?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    act?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    act?.let { WindowCompat.getInsetsController(it.window, view).show(WindowInsetsCompat.Type.systemBars()) }
                    player.release()
                }
            }
