/*
 * A no-argument action that, when run, forwards the captured keyboard controller, coroutine scope,
 * five state holders, an selectedIndex state and a two-argument function to submit and returns its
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
internal class LoginDoneAction(
    private val keyboard: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val preset: MutableState<Preset?>,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val error: MutableState<Int?>,
    private val selectedIndex: MutableIntState,
    private val onSubmit: suspend (Profile) -> Int?,
) : Function0<Unit> {
    override fun invoke() =
        submit(keyboard, scope, busy, preset, username, password, error, selectedIndex, onSubmit)
}
