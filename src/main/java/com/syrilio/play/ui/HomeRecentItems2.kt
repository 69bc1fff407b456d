/*
 * Converts a per-Recent key function to an index-based one by looking up items[index], so an index
 * outside items throws.
 */
package com.syrilio.play.ui

import kotlin.jvm.internal.Lambda

class HomeRecentItems2(
    private val key: (Recent) -> Any,
    private val items: List<Recent>
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
