/*
 * Bundles a tile's Int title, icon, target Screen and a nullable count.
 */
package com.syrilio.play.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class Tile(
    val title: Int,
    val icon: ImageVector,
    val to: Screen,
    val count: Int?
)
