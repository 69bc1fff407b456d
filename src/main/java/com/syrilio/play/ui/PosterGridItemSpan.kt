/*
 * Resolves a grid index to its poster's span, forwarding this span scope so the caller's function
 * can read values such as maxLineSpan.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan

internal fun androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.PosterGridItemSpan(span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, PosterItem) -> GridItemSpan, items: List<PosterItem>, index: Int) = span(this@PosterGridItemSpan, items[index])
