/*
 * Action that calls appPop on its captured screen stack every time it runs.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

private class AppPopAction10(
    private val stack: SnapshotStateList<Screen>,
) : Function0<Unit> {
    override fun invoke() = appPop(stack)
}
