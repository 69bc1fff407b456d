/*
 * A no-argument action that, when run, forwards the captured keyboard controller, coroutine scope,
 * five state holders, an index state and a two-argument function to submit and returns its
 * result.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile

/**
 * The states are object references, so any writes submit makes through them are visible to
 * every other holder of those same objects.
 */
internal class AppLambda35(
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
