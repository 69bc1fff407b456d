/*
 * No-argument action that calls appPop with the captured screen stack each time.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

private class AppPopAction24(
    private val stack: SnapshotStateList<Screen>,
) : Function0<Unit> {
    override fun invoke() = appPop(stack)
}
