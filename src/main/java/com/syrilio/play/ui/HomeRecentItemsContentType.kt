/*
 * Converts a per-Recent content type function to an index-based one, letting a lazy list reuse
 * compositions among items of the same type.
 */
package com.syrilio.play.ui


class HomeRecentItemsContentType(
    private val contentType: (Recent) -> Any?,
    private val items: List<Recent>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
