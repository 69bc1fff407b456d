/*
 * Adapts a per-item key function to an index lookup: the index picks the item, and the item gives
 * the key.
 */
package com.syrilio.play.ui

private class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
    }
