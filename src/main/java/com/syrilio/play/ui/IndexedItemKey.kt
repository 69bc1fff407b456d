/*
 * Like the per-item key, but passes both the index and the item to the key function.
 */
package com.syrilio.play.ui

private class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
    }
