/*
 * Takes a Screen and hands it to appPush together with the captured store and screen stack.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syrilio.play.data.Store

private class AppPushAction16(
    private val store: Store,
    private val stack: SnapshotStateList<Screen>,
) : Function1<Screen, Unit> {
    override fun invoke(screen: Screen) = appPush(store, stack, screen)
}
