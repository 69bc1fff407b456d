/*
 * Adapts push into a one-argument callback that passes the store, the screen stack and the given
 * screen.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syrilio.play.data.Store

class PushScreenAction(private val store: Store, private val stack: SnapshotStateList<Screen>) : (Screen) -> Unit {
    override fun invoke(it: Screen) {
        appPush(store, stack, it)
    }
}
