/*
 * Draws one home-grid tile for index i as a focusable, clickable column holding an icon circle, a
 * title and an optional count. Each call reads items[i], and the shared shown flag drives a
 * staggered fade-and-scale. The recents list only sets the tile height. Only the first tile
 * attaches the focus requester.
 */
package com.syrilio.play.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class HomeTileItem(
    private val items: List<Tile>,
    private val recents: List<Tile>,
    private val first: FocusRequester,
    private val go: (Tile) -> Unit,
    private val acc: Color,
    private val shown: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // items[i] throws for an index outside the list. The animation waits i*80 ms and then runs
        // for 550 ms, so tile 3 starts at 240 ms and ends at 790 ms.
        val tile = items[i]
        // Açılışta sıralı sıç; hem elaman çıkışını
        // hem de tekrar girişini kapsar.
        val appear by animateFloatAsState(
            targetValue = if (shown.value) 1f else 0f,
            animationSpec = tween(550, i * 80),
            label = "tile$i",
        )
        val shape = RoundedCornerShape(30.dp)
        // Height is 128 dp when recents is non-empty and 170 dp otherwise. Only index 0 gets the
        // focus requester. graphicsLayer comes before the click, glass and background modifiers,
        // so all of them fade and scale together.
        Column(
            modifier = Modifier.fillMaxWidth()
                .height(if (recents.isNotEmpty()) 128.dp else 170.dp)
                .graphicsLayer {
                    // One value drives alpha and both scales, so at 0.5 the tile is half
                    // transparent and half size.
                    alpha = appear
                    scaleX = appear
                    scaleY = appear
                }
                .then(if (i == 0) Modifier.focusRequester(first) else Modifier)
                .tvClick(shape, onClick = { go(tile) })
                .glass(shape)
                .background(Brush.horizontalGradient(listOf(acc.copy(alpha = 0.16f), Color.Transparent))),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The icon is tinted with the accent color and has no content description. It sits in
            // a 64 dp circle filled with the accent at alpha 0.2.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(acc.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(tile.icon, null, modifier = Modifier.size(34.dp), tint = acc)
            }
            Spacer(Modifier.height(10.dp))
            Text(
                stringResource(tile.title),
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Serif,
            )
            // The count line is drawn only when count is non-null, in ink at alpha 0.55.
            tile.count?.let {
                Text(
                    "$it", color = Ink.copy(alpha = .55f),
                    fontSize = 14.sp,
                )
            }
        }
    }
}
