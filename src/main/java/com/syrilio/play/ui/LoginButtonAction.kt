/*
 * A no-argument action that forwards its captured keyboard controller, which may be null, along
 * with scope, five states, selectedIndex state and function to submit.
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
internal class LoginButtonAction(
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
