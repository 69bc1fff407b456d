/*
 * No-argument action whose only effect is calling appPop with the captured screen stack.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

private class AppPopAction15(
    private val stack: SnapshotStateList<Screen>,
) : Function0<Unit> {
    override fun invoke() = appPop(stack)
}
