/*
 * Builds a settings dialog for an ExoPlayer with Quality, Speed, Audio and Subtitles tabs, plus
 * small state accessors for a seek bar. On each composition the dialog reads the player's current
 * tracks and counts the supported video tracks. It then builds the option list for the chosen tab
 * and hands it to the dialog content along with a callback that switches tabs. Picking an option
 * changes the player and increments the rev counter, which composition reads, so the lists are
 * rebuilt with the new selection.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.window.Dialog
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.R
import kotlinx.coroutines.delay
import java.util.Locale

private fun seekBarLambda96(state: MutableState<Boolean>): Boolean = state.value

private fun seekBarLambda97(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun seekBarLambda99(state: MutableIntState): Int = state.intValue

// Horizontal offset of the thumb: the bar width scaled by the fraction, centred on the thumb.
private fun seekBarLambda112Lambda111Lambda110(
    fraction: Float,
    density: Density,
    width: MutableIntState,
    thumbSize: Dp,
    offsetScope: Density,
): IntOffset {
    // The thumb's centre lands at width times fraction, for example 300 * 0.5 - 20 / 2 = 140. At
    // fraction 0 the offset is negative. toInt truncates toward zero.
    val px = (seekBarLambda99(width) * fraction - with(density) { thumbSize.toPx() } / 2f).toInt()
    return IntOffset(px, 0)
}

/** A readable name for a quality, audio track or subtitle language. */
private fun trackLabel(f: Format, index: Int, type: Int): String {
    // A non-blank label from the format always takes precedence over anything derived.
    if (!f.label.isNullOrBlank()) return f.label!!
    return when (type) {
        // A height of 720 gives "720p". When the height is unknown, the 1-based position is used
        // instead, so index 0 gives "#1".
        C.TRACK_TYPE_VIDEO -> if (f.height > 0) "${f.height}p" else "#${index + 1}"
        else -> f.language?.takeIf { it != "und" }
            ?.let { Locale(it).getDisplayLanguage() } ?: "#${index + 1}"
    }
}

@UnstableApi
@Composable
private fun VodSettingsDialog(player: ExoPlayer, tracks: Tracks, onDismiss: () -> Unit) {
    // 0 = Quality, 1 = Speed, 2 = Audio, 3 = Subtitles — opens on Quality.
    var tab by remember { mutableIntStateOf(0) }
    // Changing the player does not trigger recomposition by itself, so this counter is written
    // after each change.
    val rev = remember { mutableIntStateOf(0) } // bumps to re-read tracks/speed
    // Request focus shortly after the dialog opens.
    val firstFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        delay(150)
        // Any failure from requesting focus, for instance before the target is attached, is
        // swallowed.
        runCatching { firstFocus.requestFocus() }
    }
    val current = player.currentTracks
    // Reading the counter makes this recompose whenever an option changes.
    vodSettingsDialogLambda121(rev)
    // Only supported tracks are counted, across all video groups. Groups with 3 and 1 supported
    // tracks give 4.
    val videoCount = current.groups
        .filter { it.type == C.TRACK_TYPE_VIDEO }
        .sumOf { g -> (0 until g.length).count { g.isTrackSupported(it) } }
    val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

    // Rebuild the option list for whichever tab is shown.
    val opts = when (tab) {
        // With one or no supported video track there is nothing to choose, so the Quality tab
        // shows no options.
        0 -> if (videoCount > 1) vodSettingsDialogOptions(
            current, player, rev, C.TRACK_TYPE_VIDEO, null, stringResource(R.string.auto),
        ) else emptyList()
        1 -> speeds.map { s ->
            Opt(if (s == 1f) "1x" else "${s}x", player.playbackParameters.speed == s) {
                // The counter is incremented after the speed is set, so the next composition marks
                // the new speed.
                player.setPlaybackSpeed(s); vodSettingsDialogLambda122(rev, vodSettingsDialogLambda121(rev) + 1)
            }
        }
        2 -> vodSettingsDialogOptions(current, player, rev, C.TRACK_TYPE_AUDIO, null, null)
        else -> vodSettingsDialogOptions(
            current, player, rev, C.TRACK_TYPE_TEXT, stringResource(R.string.off), null,
        )
    }

    val tabs = listOf(
        R.string.quality, R.string.speed, R.string.audio, R.string.subtitles,
    )
    Dialog(onDismissRequest = onDismiss) {
        // Use the ink colour as the content colour inside the dialog.
        androidx.compose.runtime.CompositionLocalProvider(
            androidx.compose.material3.LocalContentColor provides ink,
        ) {
        vodSettingsDialogContent(videoCount, opts, tabs, firstFocus) { tab = it }
        }
    }
}

private fun vodSettingsDialogLambda118(state: MutableIntState): Int = state.intValue
private fun vodSettingsDialogLambda121(state: MutableIntState): Int = state.intValue
/**
 * The builder starts from the player's current parameters. Changes take effect only once the built
 * parameters are set on the player.
 */
private fun vodSettingsDialogParams(player: ExoPlayer): TrackSelectionParameters.Builder = player.trackSelectionParameters.buildUpon()
