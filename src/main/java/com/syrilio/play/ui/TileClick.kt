/*
 * Click handler for a home tile that passes the tile's to screen to go.
 */
package com.syrilio.play.ui

internal class TileClick(
    private val go: (Screen) -> Unit,
    private val tile: Tile
) : () -> Unit {
    override fun invoke() {
        go(tile.to)
    }
}
