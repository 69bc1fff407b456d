/*
 * When the Compose effect that registered a lifecycle observer leaves composition, this class
 * removes that observer.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleDisposable(
        private val lifecycle: Lifecycle,
        private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
