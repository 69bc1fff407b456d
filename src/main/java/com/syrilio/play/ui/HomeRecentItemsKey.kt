/*
 * Converts a per-Recent key function to an index-based one by looking up items[index], so an index
 * outside items throws.
 */
package com.syrilio.play.ui


class HomeRecentItemsKey(
    private val key: (Recent) -> Any,
    private val items: List<Recent>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
