/*
 * Maps an index to the content type of the category at that position.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Category

internal fun CategoryRowItemsContentType(contentType: (Category) -> Any?, items: List<Category>, index: Int) = contentType(items[index])
