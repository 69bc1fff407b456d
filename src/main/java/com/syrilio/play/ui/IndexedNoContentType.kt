/*
 * Returns null for every index, but still reads items[index], so an out-of-range index throws.
 */
package com.syrilio.play.ui

private class IndexedNoContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]   // elemana erişilir; içerik türü verilmez
        return null
    }
    }
