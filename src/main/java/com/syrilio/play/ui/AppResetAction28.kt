/*
 * No-argument action that calls appReset with the captured store, screen stack and the
 * favourites, profile and load states.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store

/**
 * The stack and states are shared references, so any writes appReset makes through them
 * reach every other holder.
 */
private class AppResetAction28(
    private val store: Store,
    private val stack: SnapshotStateList<Screen>,
    private val favs: MutableState<Set<String>>,
    private val profile: MutableState<Profile?>,
    private val load: MutableState<Load>,
) : Function0<Unit> {
    override fun invoke() =
        appReset(
            store = store,
            nav = stack,
            favsState = favs,
            profile = profile,
            load = load
        )
}
