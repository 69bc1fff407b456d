/*
 * Builds a click lambda that reports this category's id to onSel.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Category

internal fun CategoryRowItemClick(onSel: (String) -> Unit, category: Category) = { onSel(category.id) }
