/*
 * Maps a list index to the key of the item at that position; an out-of-range index throws.
 */
package com.syrilio.play.ui

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
