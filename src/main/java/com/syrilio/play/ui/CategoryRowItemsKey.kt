/*
 * Maps an index to the key of the category at that position.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Category

internal fun CategoryRowItemsKey(key: (Category) -> Any?, items: List<Category>, index: Int) = key(items[index])
