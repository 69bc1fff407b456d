/*
 * Same callback as PopStackAction: invoking it pops the shared screen stack.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

class PopStackAction2(private val stack: SnapshotStateList<Screen>) : () -> Unit {
    override fun invoke() {
        appPop(stack)
    }
}
