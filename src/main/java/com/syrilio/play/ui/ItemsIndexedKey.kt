/*
 * Turns an index into a lazy-list key by passing the index and items[i] to key.
 */
package com.syrilio.play.ui

import kotlin.jvm.internal.Lambda

class ItemsIndexedKey(
    internal val key: Function2<Int, Any?, Any>,
    internal val items: List<*>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
