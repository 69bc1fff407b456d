/*
 * Draws the pieces of a channel list screen: a focusable channel row and a selectable chip, both
 * tinted with the accent colour from LocalAccent and the shared Ink and Neon colours. ChannelRow
 * sends clicks and long presses through tvClick, and can catch the right-arrow key for onRight
 * before anything else handles it. When reordering is on, the row swaps its playing indicator for
 * up, down and confirm controls, which report to the caller through onMove and onConfirmReorder.
 * Chip wraps a Material3 FilterChip whose colours and border change with its selected flag.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syrilio.play.data.Channel

// Draws one channel row with its logo or initials, name and state icons.
@Composable
private fun ChannelRow(
    ch: Channel,
    active: Boolean,
    isFav: Boolean,
    isLocked: Boolean,
    reordering: Boolean,
    requester: FocusRequester? = null,
    onClick: () -> Unit, onLongPress: () -> Unit,
    onMove: (Int) -> Unit,
    onConfirmReorder: () -> Unit,
    number: Int = 0,
    onRight: (() -> Unit)? = null
) {
    // Accent colour read once and reused for the active background, the star, the playing
    // indicator and the confirm tick.
    val a = LocalAccent.current
    val shape = RoundedCornerShape(16.dp)
    // The key handler comes before tvClick in the chain, so a DirectionRight key down that it
    // consumes by returning true does not go on. The background picks reordering first, then
    // active, then idle, so an active row being reordered shows Neon at 0.22 alpha, not the
    // accent.
    Row(
        Modifier.fillMaxWidth()
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onPreviewKeyEvent { ev ->
                // Sağ tuşu: onRight verilmişse onu çağır ve olayı tüket.
                if (onRight != null && ev.key == Key.DirectionRight && ev.type == KeyEventType.KeyDown) { onRight.invoke(); true } else false
            }.tvClick(shape, onClick, onLongPress)
            .background(if (reordering) Neon.copy(alpha = 0.22f) else if (active) a.copy(alpha = 0.2f) else Ink.copy(alpha = 0.05f), shape)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The default number of 0, or any negative value, hides the number column. The fixed 34dp
        // width with end alignment keeps channel names lined up whether the number has one digit
        // or three.
        if (number > 0) {
            Text(number.toString(), Modifier.width(34.dp),
                color = Ink.copy(alpha = 0.5f), fontSize = 12.sp, textAlign = TextAlign.End)
            Spacer(Modifier.width(8.dp))
        }
        // A 44dp white tile holds the logo, padded 4dp and scaled with Fit so the whole image
        // shows. A blank or whitespace-only icon URL falls back to the channel initials at 34dp.
        Box(
            Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            if (ch.icon.isNotBlank()) {
                AsyncImage(
                    model = ch.icon, contentDescription = null,
                    modifier = Modifier.fillMaxSize().padding(4.dp), contentScale = ContentScale.Fit
                )
            } else Initials(ch.name, 34.dp)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the name take all leftover width and pushes the status icons to the
        // row's end. Long names wrap to two lines and then end with an ellipsis.
        Text(
            ch.name, modifier = Modifier.weight(1f), fontSize = 14.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
            maxLines = 2, overflow = TextOverflow.Ellipsis
        )
        // Status icons appear in a fixed order: favourite star, lock, then the playing indicator
        // or the reorder controls.
        if (isFav) Icon(Icons.Rounded.Star, null, modifier = Modifier.size(18.dp), tint = a)
        if (isLocked) {
            Spacer(Modifier.width(4.dp))
            Icon(Icons.Rounded.Lock, null, modifier = Modifier.size(18.dp), tint = Ink.copy(alpha = 0.65f))
        }
        // The playing indicator is hidden while reordering, because the reorder controls take its
        // place.
        if (active && !reordering) {
            Spacer(Modifier.width(4.dp))
            Icon(Icons.Rounded.GraphicEq, null, modifier = Modifier.size(20.dp), tint = a)
        }
        // Each 30dp circular control has its own clickable, apart from the row's tvClick. The up
        // arrow sends -1 and the down arrow sends +1 to onMove, and the tick calls
        // onConfirmReorder.
        if (reordering) {
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Rounded.KeyboardArrowUp, null,
                modifier = Modifier.size(30.dp).clip(CircleShape).clickable { onMove(-1) })
            Icon(Icons.Rounded.KeyboardArrowDown, null,
                modifier = Modifier.size(30.dp).clip(CircleShape).clickable { onMove(1) })
            Icon(Icons.Rounded.Check, null,
                modifier = Modifier.size(30.dp).clip(CircleShape).clickable { onConfirmReorder() },
                tint = a)
        }
    }
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Selected chips get a 0.25-alpha accent fill and a 0.6-alpha accent border. Unselected chips
    // use faint Ink, and the border is always built as enabled.
    val a = LocalAccent.current
    FilterChip(
        selected = selected, onClick = onClick,
        label = { Text(text, fontSize = 13.sp) },
        shape = RoundedCornerShape(12.dp),
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = a.copy(alpha = 0.25f),
            selectedLabelColor = Ink,
            containerColor = Ink.copy(alpha = 0.06f),
            labelColor = Ink.copy(alpha = 0.7f)
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true, selected = selected,
            borderColor = Ink.copy(alpha = 0.15f), selectedBorderColor = a.copy(alpha = 0.6f)
        )
    )
}
