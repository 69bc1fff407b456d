/*
 * Provides settings-screen helpers: a PIN gate that writes its request into a shared MutableState,
 * a clickable glass row with an icon and label, and a resolver that turns stored recent keys into
 * entries using the loaded catalog.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.syrilio.play.data.Catalog
import com.syrilio.play.data.Store

// ---------------------------------------------------------------------------
// INTERNAL HELPERS
// ---------------------------------------------------------------------------

// Runs the action directly, or first asks for the PIN when one is set.
private fun requestPin(store: Store, pin: MutableState<PinReq>) {
    // Clearing means writing an inactive PinReq with an empty action, and the PIN path reuses this
    // lambda as the prompt's callback.
    val then: () -> Unit = { pin.value = PinReq(false, {}) }
    if (store.hasPin()) pin.value = PinReq(true, { then() }) else then()
}

@Composable
private fun SettingRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(24.dp)
    val base = Modifier.fillMaxWidth()
    // Keying remember on onClick keeps the same wrapper lambda across recompositions until the
    // callback itself changes.
    val clickable = base.tvClick(shape = shape, onClick = remember(onClick) { { onClick() } })
    val withGlass = clickable.glass(shape)
    Row(
        modifier = withGlass.padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = LocalAccent.current)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the label all width left after the icon and spacer.
        Text(label, modifier = Modifier.weight(1f))
    }
}

private fun buildRecents(store: Store, catalog: Catalog?): List<Recent> {
    if (catalog == null) return emptyList()
    // associateBy keeps the last item when two share an id.
    val live = catalog.live.associateBy { it.id }
    val vod = catalog.vod.associateBy { it.id }
    val series = catalog.series.associateBy { it.id }
    // Recent keys are a two-character type prefix followed by the item id.
    val resolved = store.recent().mapNotNull { key ->
        val id = key.drop(2)
        // A key such as "V:42" gives prefix "V:" and id "42". Unknown prefixes, keys under two
        // characters and ids absent from the catalog yield null and are dropped.
        when (key.take(2)) {
            "L:" -> live[id]
                ?.let { Recent(key, "L", it.name, it.icon, Screen.Live(it.id)) }
            "V:" -> vod[id]
                ?.let { Recent(key, "V", it.name, it.poster, Screen.MovieDetail(it)) }
            "S:" -> series[id]
                ?.let { Recent(key, "S", it.name, it.poster, Screen.SeriesDetail(it)) }
            else -> null
        }
    }
    // The cap applies after unresolved keys are dropped, so up to 12 valid entries remain in the
    // store's order.
    return resolved.take(12)
}
