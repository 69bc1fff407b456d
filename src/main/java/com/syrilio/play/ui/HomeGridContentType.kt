/*
 * Maps every grid index to null.
 */
package com.syrilio.play.ui

// Tüm kutucuklar aynı (boş) içerik türünü paylaşır.
private class HomeGridContentType(
    private val items: List<Tile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here.
        items[index]
        return null
    }
}
