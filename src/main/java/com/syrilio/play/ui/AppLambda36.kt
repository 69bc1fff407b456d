/*
 * A no-argument action that forwards its captured keyboard controller, which may be null, along
 * with scope, five states, index state and function to submit.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile

/**
 * The captured states are shared references, so submit works on the same objects as whoever
 * created this action.
 */
internal class AppLambda36(
    private val keyboard: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val state0: MutableState<Boolean>,
    private val state1: MutableState<Preset?>,
    private val state2: MutableState<String>,
    private val state3: MutableState<String>,
    private val state4: MutableState<Int?>,
    private val index: MutableIntState,
    private val block: suspend (Profile) -> Int?,
) : Function0<Unit> {
    override fun invoke() =
        submit(keyboard, scope, state0, state1, state2, state3, state4, index, block)
}
