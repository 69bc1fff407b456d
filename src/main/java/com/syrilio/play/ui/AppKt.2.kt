/*
 * Turns a loaded catalog into screen data and supplies small UI pieces. The `Load` extensions read
 * only the `Ready` state and give empty lists for any other state. Composables render language
 * pills and a localized expiry line, and a modifier scrolls an element into view.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syrilio.play.R
import com.syrilio.play.data.Category

fun Load.seriesItems(): List<PosterItem> =
    (this as? Load.Ready)?.c?.series?.map {
        PosterItem("S", it.id, it.name, it.poster, it.categoryId, it.rating)
    } ?: emptyList()

fun Load.seriesCats(): List<Category> =
    (this as? Load.Ready)?.c?.seriesCats ?: emptyList()

@Composable
fun LangPills(lang: String, onLang: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Tapping the pill that is already selected does nothing, so `onLang` fires only on an
        // actual change.
        Pill("العربية", lang == "ar") { if (lang != "ar") onLang("ar") }
        Pill("Türkçe", lang == "tr") { if (lang != "tr") onLang("tr") }
    }
}

/** Format the account expiry unix-timestamp in seconds (or "unlimited") localized; null when unknown. */
@Composable
fun expiryText(raw: String): String? {
    if (raw.isBlank()) return null
    val dateStr = if (raw == "unlimited") stringResource(R.string.unlimited) else {
        // Non-numeric input yields null rather than a date.
        val ts = raw.toLongOrNull() ?: return null
        // The seconds are multiplied by 1000 because `Date` takes milliseconds.
        java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.US).format(java.util.Date(ts * 1000))
    }
    return stringResource(R.string.expires, dateStr)
}

/** Records this element's top (in root px) and scrolls it into view, 28dp below the container top, when active. */
private fun Modifier.scrollTopWhen(active: Boolean, scroll: ScrollState, containerTop: () -> Float): Modifier = composed {
    val baseline = remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    val inset = with(androidx.compose.ui.platform.LocalDensity.current) { 28.dp.toPx() }
    // Re-runs only when `active` changes.
    androidx.compose.runtime.LaunchedEffect(active) {
        if (active) {
            // Example: baseline 500, container top 100 and inset 28 give a delta of 372, so a
            // scroll at 50 animates to 422. Negative targets are clamped to 0.
            val delta = baseline.floatValue - containerTop() - inset
            scroll.animateScrollTo((scroll.value + delta).toInt().coerceAtLeast(0))
        }
    }
    // Each layout pass refreshes the baseline, so the effect reads the latest position.
    this.onGloballyPositioned { baseline.floatValue = it.positionInRoot().y }
}
