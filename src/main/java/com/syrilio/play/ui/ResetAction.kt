/*
 * Holds the store, screen stack, favorites, profile and load state so appReset can be passed
 * around as a no-argument callback. Every call works on these same shared state objects.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store

class ResetAction(private val store: Store,
                        private val stack: SnapshotStateList<Screen>,
                        private val favs: MutableState<Set<String>>,
                        private val profileState: MutableState<Profile?>,
                        private val load: MutableState<Load>
) : () -> Unit {
    override fun invoke() {
        appReset(store, stack, favs, profileState, load)
    }
}
