/*
 * Captures the working order, store, category, order tick and moving id, and hands all of them to
 * finishMove when invoked.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Store

internal class LiveContentFinishMove(
    val working: MutableState<List<String>?>,
    val store: Store,
    val cat: MutableState<String>,
    val orderTick: MutableIntState,
    val moving: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        finishMove(working, store, cat, orderTick, moving)
    }
}
