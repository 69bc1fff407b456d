/*
 * Composable text button that dismisses the update prompt by clearing the shared update state.
 */
package com.syrilio.play.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.syrilio.play.R
import com.syrilio.play.data.UpdateInfo

class LaterButton(private val update: MutableState<UpdateInfo?>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The state is cleared even for a forced update, unlike UpdateButton, which keeps it set
        // in that case.
        TextButton(onClick = { update.value = null }, content = { Text(stringResource(R.string.update_later)) })
    }
}
