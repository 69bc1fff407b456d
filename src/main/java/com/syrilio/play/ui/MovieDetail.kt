/*
 * Shows a detail page for one Vod item with a poster, a metadata line, the plot, and Play and
 * favourite buttons. MovieDetailScreen fetches extra VodInfo when a profile is present and merges
 * it with the Vod's own fields, preferring the fetched values. It picks a side-by-side or stacked
 * layout from isWide. PosterBox and Details draw the two halves. Details also owns the Play button
 * that the shared FocusRequester focuses shortly after the screen opens.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syrilio.play.R
import com.syrilio.play.data.Api
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import com.syrilio.play.data.Vod
import com.syrilio.play.data.VodInfo
import kotlinx.coroutines.delay

/** Film/dizi detayı — sinematik poster + özet + Oynat/Devam Et + favori. */
@Composable
fun MovieDetailScreen(
    store: Store, profile: Profile?, v: Vod,
    isFav: Boolean, onFav: () -> Unit,
    onBack: () -> Unit, onPlay: () -> Unit
) {
    // info stays null until the fetch returns, and also when there is no profile. In either case
    // the Vod's own rating and plot are used.
    var info by remember(v.id) { mutableStateOf<VodInfo?>(null) }
    var loading by remember(v.id) { mutableStateOf(true) }
    val playReq = remember { FocusRequester() }
    // Keyed on v.id, so showing a different item re-runs the fetch. Without a profile, the fetch
    // is skipped and loading still ends.
    LaunchedEffect(v.id) {
        info = if (profile != null) Api.vodInfo(profile, v.id) else null
        loading = false
    }
    // The short delay gives the Play button time to attach playReq. runCatching keeps a focus
    // request that fails, for example with no attached target, from crashing the screen.
    LaunchedEffect(Unit) { delay(350); runCatching { playReq.requestFocus() } }

    // A stored position for this url decides whether Details labels the button as resume or play.
    val resumePos = store.pos(v.url)
    val accent = LocalAccent.current
    // A rating that is blank or "0" counts as missing. For example, info rating "0" with v.rating
    // "7.2" gives "7.2". If both are missing the result is "", which Details then omits from the
    // meta line.
    val rating = info?.rating?.takeIf { it.isNotBlank() && it != "0" }
        ?: v.rating.takeIf { it.isNotBlank() && it != "0" } ?: ""
    // Null when neither source has a non-blank plot, which lets Details tell "still loading" apart
    // from "no plot".
    val plot = info?.plot?.takeIf { it.isNotBlank() } ?: v.plot.takeIf { it.isNotBlank() }
    val wide = isWide()

    Column(Modifier.fillMaxSize()) {
        TopBar("", onBack)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp)
        ) {
            // A wide layout puts a fixed 190dp poster beside the details. A narrow one stacks them
            // so the text gets the full width.
            if (wide) {
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
                    PosterBox(v, accent, Modifier.width(190.dp))
                    Box(Modifier.weight(1f)) {
                        Details(v, rating, accent, plot, info, loading, playReq, onPlay, onFav, resumePos, isFav)
                    }
                }
            } else {
                // Dar/portrait: poster ortada küçük, detaylar altta tam genişlik
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    PosterBox(v, accent, Modifier.fillMaxWidth(0.55f))
                }
                Spacer(Modifier.height(18.dp))
                Details(v, rating, accent, plot, info, loading, playReq, onPlay, onFav, resumePos, isFav)
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Draws the poster at a fixed width-to-height ratio of 0.68, so a 190dp-wide poster is about 279dp
 * tall.
 */
@Composable
private fun PosterBox(vod: Vod, accent: androidx.compose.ui.graphics.Color, modifier: Modifier) {
    Box(
        modifier
            .aspectRatio(0.68f)
            .clip(RoundedCornerShape(24.dp))
            .background(Ink.copy(.06f))
    ) {
        // A null or blank poster url falls back to a centred movie icon tinted with the accent
        // colour.
        if (!vod.poster.isNullOrBlank())
            AsyncImage(vod.poster, vod.name, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        else Icon(Icons.Rounded.Movie, null, tint = accent,
            modifier = Modifier.align(Alignment.Center).size(48.dp))
    }
}

/**
 * Draws the title, metadata, plot and buttons. It relies on the caller's already-merged rating and
 * plot.
 */
@Composable
private fun Details(
    vod: Vod, rating: String, accent: androidx.compose.ui.graphics.Color,
    plot: String?, info: VodInfo?, loading: Boolean,
    playReq: FocusRequester, onPlay: () -> Unit, onFav: () -> Unit,
    resumePos: Long, isFav: Boolean
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(vod.name, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        // listOfNotNull drops every missing part. For example, rating "7.2", blank year, 0 minutes
        // and genre "Drama" join to "★ 7.2  •  Drama".
        val meta = listOfNotNull(
            rating.takeIf { it.isNotBlank() }?.let { "★ $it" },
            info?.year?.takeIf { it.isNotBlank() },
            info?.minutes?.takeIf { it > 0 }?.let { stringResource(R.string.detail_min, it) },
            info?.genre?.takeIf { it.isNotBlank() }
        )
        if (meta.isNotEmpty())
            Text(meta.joinToString("  •  "), fontSize = 14.sp, color = accent, fontWeight = FontWeight.SemiBold)
        // The ellipsis appears only while the fetch is pending and no fallback plot exists. Once
        // loading ends, a missing plot shows the "no plot" string.
        Text(
            if (loading && plot == null) "…" else (plot ?: stringResource(R.string.detail_plot_none)),
            fontSize = 15.sp, color = Ink.copy(.75f), lineHeight = 22.sp
        )
        Spacer(Modifier.height(4.dp))
        // An Int argument to RoundedCornerShape is a percentage, so 50 makes both buttons
        // pill-shaped.
        val shape = RoundedCornerShape(50)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // playReq is attached here so the delayed focus request in MovieDetailScreen lands on
            // Play.
            Row(
                Modifier.focusRequester(playReq).tvClick(shape) { onPlay() }.background(accent, shape)
                    .padding(horizontal = 26.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.PlayArrow, null, tint = Color(0xFF031311))
                Spacer(Modifier.width(6.dp))
                // Only positions above 15,000 offer resume. A stored 12,000 still shows the plain
                // play label.
                Text(
                    if (resumePos > 15_000) stringResource(R.string.detail_resume, fmtTime(resumePos))
                    else stringResource(R.string.detail_play),
                    color = Color(0xFF031311), fontWeight = FontWeight.Bold
                )
            }
            Row(
                Modifier.tvClick(shape) { onFav() }.background(Ink.copy(.08f), shape)
                    .padding(horizontal = 20.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // isFav switches the icon, its tint and the label together, while onFav leaves the
                // toggle to the caller.
                Icon(if (isFav) Icons.Rounded.Star else Icons.Rounded.StarBorder, null,
                    tint = if (isFav) accent else Ink)
                Spacer(Modifier.width(6.dp))
                Text(
                    stringResource(if (isFav) R.string.detail_fav_remove else R.string.detail_fav_add),
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
