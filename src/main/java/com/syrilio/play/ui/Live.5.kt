/*
 * Shows a compact "now / next" guide strip for a list of Epg entries, with a progress bar under
 * the entry airing now. The composable keeps its own clock in epoch seconds and refreshes it with
 * a looping effect. Each recomposition scans the list in order to find the current and following
 * entries. Because the first match in list order wins, an unsorted list can yield a "next" entry
 * that is not the soonest one.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrilio.play.R
import com.syrilio.play.data.Epg
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

// Formats epoch seconds as a local "HH:mm" time.
private fun hm(sec: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(sec * 1000))

@Composable
private fun NowNext(list: List<Epg>, fg: Color, muted: Color) {
    // An empty list draws nothing, and this return happens before remember and LaunchedEffect, so
    // no clock loop is started.
    if (list.isEmpty()) return
    // The clock is kept in seconds to match the Epg start and stop units that hm multiplies by
    // 1000.
    var now by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Refresh the current time every 20 seconds so the progress and entries advance.
    LaunchedEffect(Unit) {
        // The loop stops only when the effect leaves composition, because the Unit key means it is
        // launched once and never restarted.
        while (true) {
            delay(20_000L)
            now = System.currentTimeMillis() / 1000
        }
    }
    // The interval is half-open, so with start 100, stop 200 and now 200 no entry is current.
    val current = list.firstOrNull { it.start <= now && now < it.stop }
    // With a current entry, any later entry qualifies even after a gap, for example one starting
    // at 230 after a stop of 200. Without one, the first entry starting at or after now is taken.
    val next = list.firstOrNull { it.start >= (current?.stop ?: now) && it !== current }
    val accent = LocalAccent.current
    Column(modifier = Modifier.padding(top = 4.dp)) {
        if (current != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.now),
                    color = accent, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                // With fill = false the title shrinks to fit, so the time range after it stays
                // visible.
                Text(
                    current.title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = fg, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    hm(current.start) + "\u2013" + hm(current.stop),
                    color = muted, fontSize = 12.sp,
                )
            }
            // For start 1000, stop 4600 and now 2800, progress is 1800 / 3600 = 0.5. The
            // coerceAtLeast(1) keeps a zero-length entry from dividing by zero.
            val progress = ((now - current.start).toFloat() /
                (current.stop - current.start).coerceAtLeast(1L)).coerceIn(0f, 1f)
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp)),
                color = accent,
                trackColor = muted.copy(alpha = 0.25f),
            )
        }
        if (next != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.next),
                    color = muted, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    next.title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = muted, fontSize = 13.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(8.dp))
                // Only the start time is shown for the next entry.
                Text(hm(next.start), color = muted, fontSize = 12.sp)
            }
        }
    }
}
