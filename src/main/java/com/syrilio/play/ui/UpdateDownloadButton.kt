/*
 * Builds the solid "İndir" button of the update prompt, which opens info.url in whatever app
 * handles an ACTION_VIEW intent.
 */
package com.syrilio.play.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.syrilio.play.data.UpdateInfo

internal class UpdateDownloadButton(
    private val appCtx: Context,
    private val info: UpdateInfo,
    private val update: MutableState<UpdateInfo?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The intent carries no flags, so appCtx must be able to start an activity directly. If no
        // installed app can view the url, startActivity throws ActivityNotFoundException.
        TextButton(onClick = { appCtx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url))) }) { Text("İndir", color = Color.White) }
    }
}
