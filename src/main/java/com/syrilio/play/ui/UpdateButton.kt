/*
 * Composable button that opens the update's url through an ACTION_VIEW intent and then, unless the
 * update is forced, clears the shared update state. tvFocusFx gives the button its TV focus
 * styling.
 */
package com.syrilio.play.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syrilio.play.R
import com.syrilio.play.data.UpdateInfo

class UpdateButton(private val appCtx: Context, private val u: UpdateInfo, private val update: MutableState<UpdateInfo?>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { openUpdate(appCtx, u, update) }, modifier = Modifier.tvFocusFx(RoundedCornerShape(24.dp), 1.05f), content = { Text(stringResource(R.string.update_now)) })
    }

    private fun openUpdate(context: Context, info: UpdateInfo, state: MutableState<UpdateInfo?>) {
        // Launch failures are swallowed so that the state update below still runs.
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Context that
            // may not be an Activity, such as the application context.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
        }
        // A forced update keeps the dialog open
        if (!info.force) state.value = null
    }
}
