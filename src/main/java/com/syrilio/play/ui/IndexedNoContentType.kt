/*
 * Returns null for every index, but still reads items[p1], so an out-of-range index throws.
 */
package com.syrilio.play.ui

private class IndexedNoContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        items[p1]   // elemana erişilir; içerik türü verilmez
        return null
    }
    }
