/*
 * Maps a grid index to the content type of the poster at that position.
 */
package com.syrilio.play.ui

internal fun PosterGridItemsContentType(contentType: (PosterItem) -> Any?, items: List<PosterItem>, index: Int) = contentType(items[index])
