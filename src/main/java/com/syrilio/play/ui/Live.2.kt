/*
 * Shows a live video surface in Compose. An ExoPlayer is hosted in a PlayerView with the view's
 * own controller and buffering spinner turned off. Compose then draws a loading indicator or an
 * error message with a retry button over the video. A separate helper toggles a channel's lock in
 * the Store and writes the new locked set into a MutableState so readers recompose.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.syrilio.play.R
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

// Toggles the channel's lock and publishes the store's new set of locked ids.
private fun toggleChannelLock(store:Store, channel: Channel, state: MutableState<Set<String>>){
    store.toggleLock(channel.id)
    // The set is read back from the store after the toggle, so the state matches what the store
    // now holds instead of being edited on its own.
    state.value = store.locked()
}

@Composable
private fun VideoSurface(
    player: ExoPlayer,
    isLoading: Boolean,
    hasError: Boolean,
    modifier: Modifier,
    shape: Shape = RoundedCornerShape(0.dp),
    onRetry: () -> Unit
) {
    // Clipping comes before the background so both the black fill and the video take the given
    // shape. The default zero-radius corners give a plain rectangle.
    Box(modifier.clip(shape).background(Color.Black)) {
        // The factory builds the view once. The update block runs on recomposition and rebinds the
        // player, so a different ExoPlayer can be passed in without recreating the PlayerView.
        AndroidView(
            factory = {
                PlayerView(it).apply {
                    this.player = player
                    useController = false
                    // Buffering is shown by the Compose spinner below, so the built-in one is
                    // hidden to avoid showing two indicators.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    // With focus turned off, the video view never takes focus away from Compose
                    // controls such as the retry button.
                    isFocusable = false
                    defaultFocusHighlightEnabled = false
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { it.player = player }
        )
        // The error state takes priority. When both flags are true, only the error panel is shown.
        if (isLoading && !hasError) {
            CircularProgressIndicator(
                Modifier.align(Alignment.Center).size(38.dp),
                color = neon,
                strokeWidth = 3.dp
            )
        }
        if (hasError) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    stringResource(R.string.play_error),
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(10.dp))
                // The click area and the translucent background both use the same 50% rounded
                // shape, so they match.
                Box(
                    Modifier.tvClick(RoundedCornerShape(50), onClick = onRetry)
                        .background(Color.White.copy(.2f), RoundedCornerShape(50))
                        .padding(horizontal = 18.dp, vertical = 8.dp)

                ) {
                    Text(stringResource(R.string.retry), color = Color.White)
                }
            }
        }
    }
}
