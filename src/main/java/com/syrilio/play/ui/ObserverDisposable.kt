/*
 * Lets a DisposableEffect unregister a lifecycle observer when disposed, so the observer gets no
 * further lifecycle events after the composable leaves composition.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** onDispose handle that detaches a lifecycle observer. */
class ObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() = lifecycle.removeObserver(observer)
}
