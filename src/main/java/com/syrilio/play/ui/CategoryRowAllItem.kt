/*
 * Draws the category row's leading pill, which stands for no category.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.syrilio.play.R

/**
 * An empty sel means no filter; remember keeps one click lambda per onSel.
 */
@Composable internal fun androidx.compose.foundation.lazy.LazyItemScope.CategoryRowAllItem(sel: String, onSel: (String) -> Unit) { Pill(stringResource(R.string.all), sel == "", remember(onSel) { { onSel("") } }) }
