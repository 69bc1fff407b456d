/*
 * Captures one channel and the search, category, catalog, store, favourites, move order and moving
 * id state so that invoking it runs prepareMove for that channel.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Catalog
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

class PrepareMoveAction(
    val channel: Channel,
    val query: MutableState<String>,
    val group: MutableState<String>,
    val catalog: Catalog,
    val store: Store,
    val favorites: Set<String>,
    val moveOrder: MutableState<List<String>?>,
    val moving: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // The favourites set is passed as captured, so later changes to it are not seen.
        prepareMove(channel, query, group, catalog, store, favorites, moveOrder, moving)
    }
}
