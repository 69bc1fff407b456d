/*
 * Calls appPop on the captured screen stack on each invocation, taking no arguments.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

private class AppPopAction13(
    private val stack: SnapshotStateList<Screen>,
) : Function0<Unit> {
    override fun invoke() = appPop(stack)
}
