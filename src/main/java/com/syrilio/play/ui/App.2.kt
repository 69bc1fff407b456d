/*
 * Holds one-line getters and setters over Compose state holders, plus a submit routine for a login
 * form. submit reads the chosen preset's URL and the trimmed credentials, and sets an error
 * resource if any is blank. Otherwise it marks the form busy, clears the error and selection, and
 * launches a coroutine that builds a profile and awaits onSubmit. Whatever onSubmit returns
 * becomes the error state, and busy is cleared.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.syrilio.play.R
import com.syrilio.play.data.Api
import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun loginPreset(state: MutableState<Preset?>): Preset? {
    return state.value
}

private fun loginUsername(state: MutableState<String>): String {
    return state.value
}

private fun loginPassword(state: MutableState<String>): String {
    return state.value
}

private fun isBusy(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun errorRes(state: MutableState<Int?>): Int? {
    return state.value
}

private fun selectedIndex(state: MutableIntState): Int {
    return state.intValue
}

private fun loginFloatValue(state: MutableFloatState): Float {
    return state.floatValue
}

// Validates the login form and, if complete, builds an Xtream profile and hands it to onSubmit.
private fun submit(
    context: SoftwareKeyboardController?,
    coroutineScope: CoroutineScope,
    isBusy: MutableState<Boolean>,
    localPreset: MutableState<Preset?>,
    username: MutableState<String>,
    password: MutableState<String>,
    errorRes: MutableState<Int?>,
    selectedIndex: MutableIntState,
    onSubmit: suspend (Profile) -> Int?,
) {
    // Blocks repeat submits, because busy stays true until onSubmit returns.
    if (isBusy.value) return

    // A missing preset or URL becomes an empty string, so it fails the blank check below.
    val server = localPreset.value?.url.orEmpty()
    val usernameValue = username.value.trim()
    val passwordValue = password.value.trim()

    if (server.isBlank() || usernameValue.isBlank() || passwordValue.isBlank()) {
        errorRes.value = R.string.err_auth
        return
    }

    context?.hide()
    selectedIndex.intValue = -1
    // Busy is set before the launch, so a second call made right away returns at the guard above.
    isBusy.value = true
    errorRes.value = null

    coroutineScope.launch {
        // Each submit gets a new random id, so retries build distinct profiles.
        val profile = Profile(
            id = UUID.randomUUID().toString(),
            name = usernameValue,
            type = "xtream",
            server = Api.normalizeServer(server),
            username = usernameValue,
            password = passwordValue,
        )

        val result = onSubmit(profile)
        isBusy.value = false
        // A null result clears the error.
        errorRes.value = result
    }
}
