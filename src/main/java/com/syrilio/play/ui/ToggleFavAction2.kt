/*
 * Identical to ToggleFavAction: hands the string to toggleFav together with the store and the
 * favorites state.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Store

class ToggleFavAction2(private val store: Store, private val favs: MutableState<Set<String>>) : (String) -> Unit {
    override fun invoke(it: String) {
        appToggleFav(store, favs, it)
    }
}
