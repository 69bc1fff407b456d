/*
 * Renders one option as a full-width rounded row that runs the option's action when clicked, and
 * marks the selected option with an accent tint, bold text and a trailing check.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One selectable row of the settings dialog's option list.
 */
@Composable
internal fun VodSettingsOptionItem(opt: Opt) {
    // One shape is shared by the click modifier and the background so both follow the same rounded
    // outline.
    val shape = RoundedCornerShape(16.dp)
    // Keyed on opt, so the click lambda is only rebuilt when a different option is passed.
    val onClick = remember(opt) { { opt.onClick() } }
    // Padding comes last, so the clickable and tinted area includes it.
    val modifier = Modifier
        .fillMaxWidth()
        .tvClick(shape = shape, onClick = onClick)
        // Selected row gets an accent-tinted background.
        .background(
            color = if (opt.selected) LocalAccent.current.copy(alpha = 0.25f)
            else Ink.copy(alpha = 0.05f),
            shape = shape
        )
        .padding(horizontal = 16.dp, vertical = 12.dp)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the label take all leftover width, which pushes the check icon to the
        // row's end.
        Text(
            opt.label,
            modifier = Modifier.weight(1f),
            fontWeight = if (opt.selected) FontWeight.Bold else FontWeight.Normal
        )
        // The check has no content description, so it is decorative.
        if (opt.selected) {
            Icon(
                Icons.Rounded.Check,
                contentDescription = null,
                tint = LocalAccent.current
            )
        }
    }
}
