/*
 * An index outside items throws IndexOutOfBoundsException before key is ever called. Callers must
 * therefore pass only positions within the list captured at construction.
 */
package com.syrilio.play.ui


/** Item key of the home tile row: the key function applied to the index and its tile. */
class HomeTileItemsKey(
    private val key: (Int, Tile) -> Any,
    private val items: List<Tile>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
