/*
 * Adapts a span function that also takes the tile into the (scope, index) form a lazy grid
 * expects, looking up items[index] on each call.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class HomeGridSpan(
    private val span: (LazyGridItemSpanScope, Int, Tile) -> GridItemSpan,
    private val items: List<Tile>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) =
        span(scope, index, items[index])
}
