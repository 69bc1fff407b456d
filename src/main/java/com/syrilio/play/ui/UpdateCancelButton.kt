/*
 * Supplies the prompt's ghost-style dismiss button, which AppContent passes only for updates that
 * are not forced.
 */
package com.syrilio.play.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.syrilio.play.data.UpdateInfo

/** Dismiss button of the update prompt; clears the pending update. */
internal class UpdateCancelButton(
    private val update: MutableState<UpdateInfo?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Once update is null, AppContent stops drawing the dialog on its next recomposition.
        TextButton(onClick = { update.value = null }) { Text("Vazgeç") }
    }
}
