/*
 * Renders one fixed-width recent-item card: a 50dp white tile holding a loaded image or a
 * fallback, followed by the title and a kind label in the current accent color. The kind string
 * drives three choices: how the image is fitted, which fallback appears, and which label text is
 * shown.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syrilio.play.R

// One card in the recent list, with its thumbnail or initials, title and kind label.
@Composable
fun RecentCard(recent: Recent, onClick: () -> Unit) {
    // Read once here and reused for both the fallback icon tint and the label color.
    val acc = LocalAccent.current
    val shape = RoundedCornerShape(18.dp)
    // One shape is shared by tvClick and glass so their corners match; padding comes last, which
    // makes it inner spacing.
    Row(Modifier.width(220.dp).tvClick(shape, onClick = { onClick() }).glass(shape)
        .padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(50.dp).clip(RoundedCornerShape(12.dp)).background(Color.White), Alignment.Center) {
            // A blank img, including whitespace only, goes to the fallback. For "L", Fit with a
            // 4dp inset leaves 42x42dp, so a 200x100 image shows whole at 42x21dp. Other kinds
            // Crop it to 100x50dp, trimming 25dp from each side.
            if (recent.img.isNotBlank()) AsyncImage(recent.img, null, Modifier.fillMaxSize().padding(if (recent.kind == "L") 4.dp else 0.dp), contentScale = if (recent.kind == "L") ContentScale.Fit else ContentScale.Crop)
            else if (recent.kind == "L") Initials(recent.title, 38.dp) else Icon(if (recent.kind == "V") Icons.Rounded.Movie else Icons.Rounded.VideoLibrary, null, tint = acc)
        }
        Spacer(Modifier.width(10.dp))
        // The weight gives the text column what remains of 220dp: 220 - 16 padding - 50 tile - 10
        // spacer = 144dp.
        Column(Modifier.weight(1f)) { Text(recent.title, maxLines = 2, overflow = TextOverflow.Ellipsis, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // Any kind other than "L" or "V", including an empty string, gets the series label.
            Text(stringResource(if (recent.kind == "L") R.string.live else if (recent.kind == "V") R.string.movies else R.string.series), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = acc) }
    }
}
