/*
 * Draws a menu dialog's body as a white rounded column: a bold title of up to two lines, then one
 * clickable row per MenuItem showing its icon and label. Only the first row is tied to the given
 * FocusRequester, so the caller can move focus there when the dialog opens. Choosing any row
 * closes the dialog through onDismiss and then runs that item's own action.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MenuDialogContent(
    private val title: String,
    private val items: List<MenuItem>,
    private val first: FocusRequester,
    private val onDismiss: () -> Unit,
) {
    @Composable
    fun Content() {
        Column(
            Modifier
                .clip(RoundedCornerShape(28.dp))
                .background(Color.White)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                title,
                Modifier.padding(start = 4.dp, top = 0.dp, end = 0.dp, bottom = 6.dp),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2
            )
            items.forEachIndexed { idx, it ->
                val shape = RoundedCornerShape(18.dp)
                Row(
                    Modifier
                        .fillMaxWidth()
                        .then(if (idx == 0) Modifier.focusRequester(first) else Modifier)
                        .tvClick(shape) {
                            // onDismiss is called before the item's onClick, so the dialog has
                            // already been told to close when the action starts.
                            onDismiss(); it.onClick()
                        }
                        .background(Ink.copy(0.06f), shape)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(it.icon, null, tint = LocalAccent.current)
                    Spacer(Modifier.width(14.dp))
                    Text(it.label, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
