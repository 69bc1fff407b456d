/*
 * Maps a grid index to the key of the poster at that position.
 */
package com.syrilio.play.ui

internal fun PosterGridItemsKey(key: (PosterItem) -> Any?, items: List<PosterItem>, index: Int) = key(items[index])
