/*
 * Graphics layer block that drives a tile's fade and its rise from one animated alpha value.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class TileGraphicsLayer(
    private val alpha: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(it: GraphicsLayerScope) {
        it.alpha = alpha.value
        // The offset shrinks as alpha rises: alpha 0 places the tile 50 px lower, 0.5 gives 25 px,
        // and 1 leaves it in place.
        it.translationY = (1f - alpha.value) * 50f
    }
}
