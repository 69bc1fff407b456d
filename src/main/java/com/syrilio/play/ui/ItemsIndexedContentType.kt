/*
 * Gives an indexed lazy list a content type for each index, and that type is always null.
 */
package com.syrilio.play.ui


class ItemsIndexedContentType(
    internal val items: List<*>,
) : Function1<Int, Any?> {
    // Every item has a null content type; the lookup only checks the index.
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
