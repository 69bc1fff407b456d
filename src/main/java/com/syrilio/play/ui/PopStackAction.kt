/*
 * Wraps pop on the shared screen stack as a no-argument callback.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

class PopStackAction(private val stack: SnapshotStateList<Screen>) : () -> Unit {
    override fun invoke() {
        appPop(stack)
    }
}
