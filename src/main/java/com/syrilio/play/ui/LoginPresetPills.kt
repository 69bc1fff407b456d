/*
 * Draws one pill per preset. A pill is marked selected when its url equals the selected preset's
 * url, and clicking a pill stores that preset in sel. Presets that share a url therefore highlight
 * together.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Preset

private class LoginPresetPills(
    private val presets: List<Preset>,
    private val sel: MutableState<Preset?>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        presets.forEach { preset ->
            Pill(
                preset.name,
                sel.value?.url == preset.url,
                onClick = { sel.value = preset },
            )
        }
    }
}
