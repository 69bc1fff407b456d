/*
 * Renders the update prompt's body: a dimmed line with the current and new version, then the
 * release notes in Ink.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syrilio.play.data.UpdateInfo

internal class UpdateDialogText(
    private val info: UpdateInfo
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The installed versionName, read from the package like the version code in App.
        val ctx = LocalContext.current
        val current = remember { runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull().orEmpty() }
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Mevcut sürüm: ${current} — Yeni sürüm: ${info.name}", color = Muted)
            // Empty or whitespace-only notes are skipped, so the column then holds only the
            // version line and spacedBy adds no 12 dp gap.
            if (info.notes.isNotBlank()) Text(info.notes, color = Ink)
        }
    }
}
