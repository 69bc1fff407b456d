/*
 * Menu entry holding an icon, label, enabled flag and click action.
 */
package com.syrilio.play.ui

import androidx.compose.ui.graphics.vector.ImageVector

class MenuItem(
    val icon: ImageVector,
    val label: String,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
