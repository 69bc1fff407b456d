/*
 * The onboarding tour: three pages of title and body. Skip or the last page's start button calls
 * onDismiss; next moves one page on.
 */
package com.syrilio.play.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.syrilio.play.R

/**
 * Title and body resource pairs; the page count and the last page come from this list's size, so a
 * new pair adds a page with no other change.
 */
private val tourPages = listOf(
    R.string.tour1_title to R.string.tour1_body,
    R.string.tour2_title to R.string.tour2_body,
    R.string.tour3_title to R.string.tour3_body,
)

@Composable
fun TourDialog(onDismiss: () -> Unit) {
    // Not keyed, so the tour restarts at the first page only when the dialog leaves composition
    // and comes back.
    var page by remember { mutableIntStateOf(0) }
    val last = page == tourPages.lastIndex
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(tourPages[page].first), fontWeight = FontWeight.Bold) },
        text = { Text(stringResource(tourPages[page].second)) },
        confirmButton = {
            TextButton(onClick = { if (last) onDismiss() else page++ }) {
                Text(stringResource(if (last) R.string.tour_start else R.string.tour_next))
            }
        },
        dismissButton = if (last) null else { { TextButton(onClick = onDismiss) { Text(stringResource(R.string.tour_skip)) } } },
    )
}
