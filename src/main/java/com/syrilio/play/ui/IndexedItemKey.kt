/*
 * Like the per-item key, but passes both the index and the item to the key function.
 */
package com.syrilio.play.ui

private class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(p1, items[p1])
    }
