/*
 * Draws a focusable seek bar for video and turns remote keys, taps and drags into callbacks; the
 * caller owns the playback position. Position, duration and buffered amount share one unit. The
 * bar calls onStep with -1 or 1, onToggle for the centre or enter key, and onScrub with a fraction
 * of its own width. Focus makes the bar taller, enlarges the thumb and switches to the neon
 * colour. The measured pixel width is kept in state so touch points and the thumb offset can be
 * converted to and from fractions.
 */
package com.syrilio.play.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/**
 * Key events reach the bar only while it holds focus, which the caller can request through
 * requester.
 */
@Composable
private fun SeekBar(
    pos: Long, dur: Long, buf: Long, requester: FocusRequester,
    onStep: (Int) -> Unit, onToggle: () -> Unit, onScrub: (Float) -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Starts at 1 and stays at least 1, so the pointer handlers never divide by zero.
    var widthPx by remember { mutableIntStateOf(1) }
    // For example, pos 30000 of dur 120000 gives 0.25; a zero or negative duration gives 0, and a
    // position past the end clamps to 1.
    val progress = if (dur > 0L) (pos.toFloat() / dur).coerceIn(0f, 1f) else 0f
    val bufferedFraction = if (dur > 0L) (buf.toFloat() / dur).coerceIn(0f, 1f) else 0f
    // Only the height is animated; the thumb size changes at once.
    val barHeight by animateDpAsState(if (focused) 12.dp else 6.dp, label = "barH")
    val thumbSize = if (focused) 24.dp else 14.dp
    val density = LocalDensity.current
    val bufferColor = Color.White.copy(alpha = 0.28f)
    val bufferAheadColor = Color.White.copy(alpha = 0.45f)
    val thumbIdle = Color.White

    Box(
        Modifier
            .fillMaxWidth()
            .height(36.dp)
            .onSizeChanged { widthPx = it.width.coerceAtLeast(1) }
            .onKeyEvent { e ->
                when {
                    // Both key down and key up are consumed, so left and right stay on the bar
                    // instead of moving focus, while a step fires only on key down.
                    e.key == Key.DirectionLeft -> { if (e.type == KeyEventType.KeyDown) onStep(-1); true }
                    e.key == Key.DirectionRight -> { if (e.type == KeyEventType.KeyDown) onStep(1); true }
                    e.key == Key.DirectionCenter || e.key == Key.Enter || e.key == Key.NumPadEnter -> {
                        // The toggle fires only on key up, so one press gives one toggle.
                        if (e.type == KeyEventType.KeyUp) onToggle(); true
                    }
                    else -> false
                }
            }
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .pointerInput(dur) { detectTapGestures { onScrub(it.x / widthPx) } }
            .pointerInput(dur) { detectHorizontalDragGestures { change, _ -> onScrub(change.position.x / widthPx) } },
        contentAlignment = Alignment.CenterStart,
    ) {
        // The bars stack left-aligned as track, buffered and played, each drawn over the one
        // before.
        Box(Modifier.fillMaxWidth().height(barHeight).clip(CircleShape).background(bufferColor))
        Box(Modifier.fillMaxWidth(bufferedFraction).height(barHeight).clip(CircleShape).background(bufferAheadColor))
        Box(Modifier.fillMaxWidth(progress).height(barHeight).clip(CircleShape).background(if (focused) neon else LocalAccent.current))
        Box(
            Modifier
                .offset {
                    // Centre the thumb on the progress position, kept inside the left edge.
                    val thumbPx = with(density) { thumbSize.toPx() / 2 }
                    // With width 400 px and progress 0.5, x is 200; a 48 px thumb has half-width
                    // 24, giving offset 176 and a centred thumb.
                    val x = (progress * widthPx).toInt()
                    IntOffset((x - thumbPx).toInt().coerceAtLeast(0), 0)
                }
                .size(thumbSize)
                .clip(CircleShape)
                .background(if (focused) neon else thumbIdle),
        )
    }
}
