/*
 * Each invocation passes the captured screen stack to appPop and nothing else.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

private class AppPopAction18(
    private val stack: SnapshotStateList<Screen>,
) : Function0<Unit> {
    override fun invoke() = appPop(stack)
}
