/*
 * Receives a string key and forwards it, alongside the captured store and favourites state, to
 * appToggleFav.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Store

private class AppToggleFavAction20(
    private val store: Store,
    private val favs: MutableState<Set<String>>,
) : Function1<String, Unit> {
    override fun invoke(key: String) = appToggleFav(store, favs, key)
}
