/*
 * Turns an index into a lazy-list key by passing the index and items[i] to key.
 */
package com.syrilio.play.ui


class ItemsIndexedKey(
    internal val key: Function2<Int, Any?, Any>,
    internal val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
