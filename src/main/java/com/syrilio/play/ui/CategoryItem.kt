/*
 * Draws one entry of a lazy category list. The item at the given index is compared with the
 * current category id to decide whether it is selected, then labelled and shown in a rounded box.
 * A click reports the id through onCat and, on the shared scope, moves focus to the row requester
 * 200 ms later. A selected entry gets an accent background at 0.28 alpha and bold text.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrilio.play.R
import com.syrilio.play.data.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CategoryItem(
    private val items: List<Category>,
    private val cat: String,
    private val onCat: (String) -> Unit,
    private val scope: CoroutineScope,
    private val rowReq: FocusRequester,
    private val acc: Color,
) {
@Composable
operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws here.
        val c = items[index]
        val sel = c.id == cat
        // Two reserved ids take localized labels from string resources; every other id shows the
        // category's own name.
        val label = when (c.id) {
            "" -> stringResource(R.string.all)
            "__fav" -> stringResource(R.string.favorites)
            else -> c.name
        }
        val s = RoundedCornerShape(14.dp)
        Box(
            Modifier.fillMaxWidth()
                .tvClick(s) {
                    // The id is reported before the delayed focus move, so the selection changes
                    // first. runCatching swallows any exception from requestFocus, so a failed
                    // focus move does not break the click.
                    onCat(c.id)
                    // kısa bir gecikmeden sonra odak satıra verilir
                    scope.launch { delay(200); runCatching { rowReq.requestFocus() } }
                }
                .background(if (sel) acc.copy(alpha = 0.28f) else Ink.copy(alpha = 0.05f), s)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Long names wrap to at most two lines and are then cut with an ellipsis.
            Text(
                label,
                fontSize = 13.sp,
                fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
