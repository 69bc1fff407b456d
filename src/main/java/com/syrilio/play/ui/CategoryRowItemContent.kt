/*
 * Draws one category pill, chosen when its id equals the current selection.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.syrilio.play.data.Category

/**
 * Keying remember on onSel and c rebuilds the click lambda only when either changes.
 */
@Composable internal fun androidx.compose.foundation.lazy.LazyItemScope.CategoryRowItemContent(items: List<Category>, sel: String, onSel: (String) -> Unit, index: Int) { val c = items[index]; Pill(c.name, sel == c.id, remember(onSel, c) { CategoryRowItemClick(onSel, c) }) }
