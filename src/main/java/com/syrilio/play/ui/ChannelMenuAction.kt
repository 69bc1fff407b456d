/*
 * Captures one channel and the menu, lock, catalog, store, PIN request and selection state so that
 * invoking it runs channelMenuAction for that channel.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Catalog
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

class ChannelMenuAction(
    val channel: Channel,
    val menuFor: MutableState<*>,
    val locked: MutableState<*>,
    val catalog: Catalog,
    val store: Store,
    val unlocked: Set<*>,
    val pinReq: MutableState<*>,
    val selected: MutableState<*>,
) : Function0<Unit> {
    override fun invoke() {
        // The unlocked set is passed as captured, so later changes to it are not seen.
        channelMenuAction(channel, menuFor, locked, catalog, store, unlocked, pinReq, selected)
    }
}
