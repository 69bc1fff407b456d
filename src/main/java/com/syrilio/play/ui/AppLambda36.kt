/*
 * A no-argument action that forwards its captured keyboard controller, which may be null, along
 * with scope, five states, index state and function to appLambda36.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/**
 * The captured states are shared references, so appLambda36 works on the same objects as whoever
 * created this action.
 */
internal class AppLambda36(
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
        appLambda36(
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
