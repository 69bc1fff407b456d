/*
 * Draws a scrolling settings screen in which every persistent choice (language, accent index,
 * grid, large text, reset) is passed in and reported back through callbacks, so the caller owns
 * that state and this screen only reflects it. Remembered local state covers only passing UI: the
 * tour dialog flag, the loaded crash log text and a pending PIN request. The PIN flow starts when
 * openPinChange is handed a setter for pinRequest, and it ends when PinFlowHost calls back to null
 * it. The dialogs are emitted after the scrolling column, so they are composed on top of the
 * settings content.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BugReport
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CleaningServices
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.TouchApp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrilio.play.R
import com.syrilio.play.data.CrashLog
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import kotlinx.coroutines.launch

/**
 * Values such as grid and bigText are shown exactly as given; toggling only calls the callback, so
 * the UI changes only once the caller recomposes with the new value.
 */
@Composable
fun SettingsScreen(
    store: Store,
    lang: String,
    profile: Profile?,
    expiry: String,
    accent: Int,
    grid: Boolean,
    onBack: () -> Unit,
    onAccent: (Int) -> Unit,
    onGrid: (Boolean) -> Unit,
    onLang: (String) -> Unit,
    onReset: () -> Unit,
    onRefresh: () -> Unit,
    onClearCache: () -> Unit,
    bigText: Boolean,
    onBigText: (Boolean) -> Unit,
) {
    // Set by the tour row and cleared by the dialog's onDismiss; true means TourDialog is
    // composed.
    var tourShown by remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means no crash dialog; any string, even a blank one, opens it.
    var crashText by remember { mutableStateOf<String?>(null) }
    // Recomputed on every recomposition; a null result hides the expiry line in the subscription
    // card.
    val expiryLabel = expiryText(expiry)
    // Non-null while a PIN step is pending for PinFlowHost.
    var pinRequest by remember { mutableStateOf<PinReq?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TopBar(stringResource(R.string.settings), onBack)
        // Caps content width at 720dp so rows do not stretch across wide screens.
        Column(Modifier.padding(horizontal = 20.dp).widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Text(stringResource(R.string.language), color = ink.copy(alpha = .6f))
            LangPills(lang, onLang)
            Text(stringResource(R.string.accent), color = ink.copy(alpha = .6f))
            Row(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // The accent is stored as an index into accents: tapping circle 2 sends
                // onAccent(2), and only the circle whose index equals accent shows a check, so an
                // out-of-range index shows no check at all.
                accents.forEachIndexed { i, c ->
                    Box(Modifier.size(44.dp).tvClick(RoundedCornerShape(50), onClick = { onAccent(i) }).background(c, RoundedCornerShape(50)), contentAlignment = Alignment.Center) {
                        if (i == accent) Icon(Icons.Rounded.Check, null, tint = Color(0xFF031311))
                    }
                }
            }
            // One shape is shared by the click area and the glass background so the focus and
            // press bounds match the drawn card.
            val rr = RoundedCornerShape(24.dp)
            Row(
                Modifier.fillMaxWidth().tvClick(rr, onClick = { onGrid(!grid) }).glass(rr)
                    .padding(18.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.grid), Modifier.weight(1f))
                // With a null onCheckedChange the Switch only displays the value; the whole row's
                // click flips it, giving one click path for touch and remote.
                Switch(grid, onCheckedChange = null)
            }
            Row(
                Modifier.fillMaxWidth().tvClick(rr, onClick = { onBigText(!bigText) }).glass(rr)
                    .padding(18.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.text_size))
                    Text(stringResource(R.string.text_size_hint), color = ink.copy(alpha = .55f), fontSize = 12.sp)
                }
                Switch(bigText, onCheckedChange = null)
            }
            // The lambda lets openPinChange store a request into pinRequest, which then drives
            // PinFlowHost below.
            Row(
                Modifier.fillMaxWidth().tvClick(rr, onClick = { openPinChange(store, pinRequest = { pinRequest = it }) }).glass(rr).padding(18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.Lock, null, tint = localAccent.current)
                Spacer(Modifier.width(12.dp))
                Text(stringResource(R.string.pin_change), Modifier.weight(1f))
            }
            Text(stringResource(R.string.tools), color = ink.copy(alpha = .6f))
            SettingRow(Icons.Rounded.Refresh, stringResource(R.string.refresh_list)) {
                // The toast appears before onRefresh runs, so it shows even if the refresh takes a
                // while.
                android.widget.Toast.makeText(ctx, ctx.getString(R.string.refreshing), android.widget.Toast.LENGTH_SHORT).show()
                onRefresh()
            }
            SettingRow(Icons.Rounded.CleaningServices, stringResource(R.string.clear_cache)) {
                android.widget.Toast.makeText(ctx, ctx.getString(R.string.cache_cleared), android.widget.Toast.LENGTH_SHORT).show()
                // The disk cache is cleared on the IO dispatcher in the composition's scope, so
                // the work is cancelled if this screen leaves composition, and onClearCache runs
                // at once without waiting for it.
                scope.launch(kotlinx.coroutines.Dispatchers.IO) {
                    @Suppress("DEPRECATION")
                    coil.Coil.imageLoader(ctx).diskCache?.clear()
                }
                onClearCache()
            }
            SettingRow(Icons.Rounded.TouchApp, stringResource(R.string.tour_again)) { tourShown = true }
            SettingRow(Icons.Rounded.BugReport, stringResource(R.string.crash_log)) {
                // The log is read once per tap; later writes show up only after the dialog is
                // reopened.
                crashText = CrashLog.read()
            }
            Text(stringResource(R.string.subscription), color = ink.copy(alpha = 0.6f))
            Column(Modifier.fillMaxWidth().glass().padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Without a profile an empty name is shown rather than hiding the card.
                Text(profile?.name ?: "", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                expiryLabel?.let {
                    Text(it, color = localAccent.current, fontWeight = FontWeight.SemiBold)
                }
            }
            // onReset fires directly from the button; this screen asks for no confirmation.
            Button(onClick = onReset, Modifier.fillMaxWidth().height(54.dp).tvFocusFx(RoundedCornerShape(27.dp), 1.02f), shape = RoundedCornerShape(27.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE5484D), contentColor = Color.White)) { Text(stringResource(R.string.reset_service), fontWeight = FontWeight.Bold) }
            Text(stringResource(R.string.reset_sub), color = ink.copy(alpha = 0.5f), fontSize = 12.sp)
            Spacer(Modifier.height(30.dp))
        }
    }
    // Composed on every pass, even with a null request; its finish callback clears pinRequest to
    // end the flow.
    PinFlowHost(store, pinRequest) { pinRequest = null }
    if (tourShown) {
        TourDialog(onDismiss = { tourShown = false })
    }
    // Both buttons close the dialog by nulling crashText, and t is the text captured when it was
    // read.
    crashText?.let { t ->
        AlertDialog(
            onDismissRequest = { crashText = null },
            confirmButton = {
                TextButton(onClick = { crashText = null }) { Text(stringResource(R.string.done)) }
            },
            dismissButton = {
                // Clearing is only offered when there is something logged
                if (t.isNotBlank()) {
                    // Clearing also closes the dialog, so the stale text is never shown after the
                    // log is cleared.
                    TextButton(onClick = {
                        CrashLog.clear()
                        crashText = null
                    }) { Text(stringResource(R.string.clear)) }
                }
            },
            title = { Text(stringResource(R.string.crash_log)) },
            text = {
                Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
                    // A blank log is replaced by the crash_none message; small monospace text
                    // inside a 320dp scroll area keeps long stack traces readable without
                    // outgrowing the dialog.
                    Text(
                        if (t.isBlank()) stringResource(R.string.crash_none) else t,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        )
    }
}
