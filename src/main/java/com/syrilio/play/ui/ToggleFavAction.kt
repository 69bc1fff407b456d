/*
 * Turns toggleFav into a one-argument callback that passes the store, the favorites state and the
 * given string.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Store

class ToggleFavAction(private val store: Store, private val favs: MutableState<Set<String>>) : (String) -> Unit {
    override fun invoke(it: String) {
        appToggleFav(store, favs, it)
    }
}
