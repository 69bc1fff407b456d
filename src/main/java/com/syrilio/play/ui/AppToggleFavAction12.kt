/*
 * Takes a string key and passes it, with the captured store and favourites state, to appToggleFav.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Store

private class AppToggleFavAction12(
    private val store: Store,
    private val favs: MutableState<Set<String>>,
) : Function1<String, Unit> {
    override fun invoke(key: String) = appToggleFav(store, favs, key)
}
