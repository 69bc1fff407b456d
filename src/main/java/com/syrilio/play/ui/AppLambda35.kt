/*
 * A no-argument action that, when run, forwards the captured keyboard controller, coroutine scope,
 * five state holders, an index state and a two-argument function to appLambda35 and returns its
 * result.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/**
 * The states are object references, so any writes appLambda35 makes through them are visible to
 * every other holder of those same objects.
 */
internal class AppLambda35(
    private val keyboard: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val index: MutableIntState,
    private val block: Function2<*, *, *>,
) : Function0<Unit> {
    override fun invoke() =
        appLambda35(
            keyboard = keyboard,
            scope = scope,
            state0 = state0,
            state1 = state1,
            state2 = state2,
            state3 = state3,
            state4 = state4,
            index = index,
            block = block
        )
}
