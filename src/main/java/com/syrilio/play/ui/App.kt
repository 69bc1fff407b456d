/*
 * Root composable that holds the app's screen stack, loaded content, preferences and visual
 * settings as Compose state, with initial values read from Store. Three effects run in the
 * background: one loads content for the current profile, one fetches remote presets, and one
 * checks for an update after a delay. Every state holder is passed down to AppContent. The reload counter
 * links network recovery to the content effect: bumping it restarts loading with a forced refresh.
 * Back presses pop the stack, or at the root need a second press within two seconds to exit.
 */
package com.syrilio.play.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import com.syrilio.play.data.Api
import com.syrilio.play.data.AuthFail
import com.syrilio.play.data.Presets
import com.syrilio.play.data.Store
import com.syrilio.play.data.UpdateInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.syrilio.play.R
import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.syrilio.play.data.CrashLog
import androidx.compose.ui.graphics.vector.ImageVector
import com.syrilio.play.data.Catalog
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State

private const val PRESETS_URL = "https://presets.example/"

@Composable
fun App(store: Store, onExit: () -> Unit, recreate: () -> Unit) {
    // A stored index outside the accents list is clamped rather than trusted; with five accents, a
    // stored 9 becomes 4.
    val accentIdx = remember { mutableIntStateOf(store.accent.coerceIn(0, Accents.lastIndex)) }
    val profileState = remember { mutableStateOf(store.profiles().firstOrNull()) }
    var profile by profileState
    val favs = remember { mutableStateOf(store.favs()) }
    val wideGrid = remember { mutableStateOf(store.wideGrid) }
    val bigText = remember { mutableStateOf(store.bigText) }
    // Initial load, booting and stack all depend on whether a saved profile exists. Without one,
    // the login screen opens idle and nothing is fetched.
    val loadState = remember { mutableStateOf<Load>(if (profile == null) Load.Idle else Load.Busy) }
    var load by loadState
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    val bootingState = remember { mutableStateOf(profile != null) }
    var booting by bootingState
    val introState = remember { mutableStateOf(IntroState.played) }
    val intro by introState
    val presetsState = remember { mutableStateOf(Presets.parse(store.presetsJson).ifEmpty { Presets.builtIn }) }
    var presets by presetsState
    val exitHintState = remember { mutableStateOf(false) }
    var exitHint by exitHintState
    var lastBack by remember { mutableLongStateOf(0L) }
    val stack = remember { mutableStateListOf<Screen>(if (profile == null) Screen.Login else Screen.Home) }
    val update = remember { mutableStateOf<UpdateInfo?>(null) }
    val context = LocalContext.current
    // Wrapping the call in remember runs Api.init once while App stays in composition, and uses
    // the application context.
    remember { Api.init(context.applicationContext) }

    // Keyed on reload, so each increment cancels any running load and starts a new one.
    LaunchedEffect(reload) {
        val p = profile ?: return@LaunchedEffect
        // Aynı profilde başarıyla yüklendiysek ve yenileme yoksa yeniden çekme.
        // Ağ sonrası geri (reload>0) TAZE veri ister: önbellek/önceki Ready varken
        // girilse bile donmuş içerik yerine sunucudan yeniden çekilir.
        if (reload == 0 && load is Load.Ready) return@LaunchedEffect
        if (reload == 0) {
            // On first entry a cached result is shown at once and booting ends, so the splash
            // never waits on the network.
            val cached = Api.cached(p)
            if (cached != null) {
                load = Load.Ready(cached)
                booting = false
                // Önbellek gösterilirken taze veri çekilir; farklıysa ekrandaki veri değiştirilir.
                val fresh = try {
                    Api.load(p, force = true)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                } ?: return@LaunchedEffect
                // The equality check runs on Dispatchers.Default, off the main thread. Load is
                // replaced only when the data differs, so equal data does not swap the Ready
                // state.
                if (withContext(Dispatchers.Default) { fresh != cached }) load = Load.Ready(fresh)
                return@LaunchedEffect
            }
        }
        load = Load.Busy
        // AuthFail maps to Fail(authFailed = true) and any other exception to Fail(authFailed =
        // false). A reload of 1 or more forces a fresh fetch.
        load = try {
            Load.Ready(Api.load(p, force = reload > 0))
        } catch (e: AuthFail) {
            Load.Fail(auth = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Load.Fail(auth = false)
        }
        booting = false
    }
    // Uzak presetler açılışta arka planda çekilir (giriş işlemi bekletilmez).
    LaunchedEffect(Unit) {
        val u = PRESETS_URL
        if (u.isBlank()) return@LaunchedEffect
        val raw = Api.fetchPresetsJson(u)
        val parsed = if (raw != null) Presets.parse(raw) else emptyList()
        // raw is non-null whenever parsed is non-empty, so the non-null assertion holds. Presets
        // are persisted only when they parse, which keeps the stored copy usable.
        if (parsed.isNotEmpty()) {
            store.presetsJson = raw!!
            presets = parsed
        }
    }
    // 15 sn sonra sessizce güncelleme denetimi.
    LaunchedEffect(Unit) {
        if (IntroState.updateChecked || PRESETS_URL.isBlank()) return@LaunchedEffect
        delay(15000)
        // The flag is set only after the delay. If App leaves composition during the wait, the
        // check is not marked done and can run again later.
        IntroState.updateChecked = true
        val raw = Api.fetchPresetsJson(PRESETS_URL) ?: return@LaunchedEffect
        val u = Presets.parseUpdate(raw) ?: return@LaunchedEffect
        val cur = try {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: Exception) { Long.MAX_VALUE }   // versiyon okunamazsa gösterme
        // A remote code of 42 against an installed 41 shows the update. An equal or lower code
        // shows nothing.
        if (u.code > cur) update.value = u
    }

    // Çıkış için geri: mevcut ekrandan tek geri, sınırda iki kez basınca çıkış (bildirimle).
    LaunchedEffect(exitHint) {
        // Keyed on exitHint, so each time the hint turns on it is hidden again two seconds later.
        if (exitHint) { delay(2000); exitHint = false }
    }
    BackHandler(stack.size > 1) { stack.removeAt(stack.lastIndex) }
    BackHandler(stack.size == 1) {
        val now = System.currentTimeMillis()
        // A press at 0 ms shows the hint. A second press at 1500 ms exits, while one at 2500 ms
        // only shows the hint again.
        if (now - lastBack < 2000) onExit() else { lastBack = now; exitHint = true }
    }
    // Both lists are derived only when load changes, not on every recomposition.
    val vod = remember(load) { load.vodItems() }
    val series = remember(load) { load.seriesItems() }
    OnNetworkBack {
        // Only a failed load with a profile is retried. Bumping reload makes the content effect
        // force a server fetch.
        if (load is Load.Fail && profile != null) reload++
    }
    // Kabarcık animasyonu yalnız dinamik arka plan ekranlarında; tam ekran
    // ekranlarda (canlı/oynatıcı) yok.
    val splash = !intro || (booting && load is Load.Busy)
    val showBubbles = intro && stack.last() !is Screen.Live && stack.last() !is Screen.Player
    val baseDensity = LocalDensity.current

    AppTheme(Accents[accentIdx.intValue]) {
        // Büyük metin: tüm uygulamada sp metinleri büyüt (LocalDensity fontScale ×1.2).
        val bigDensity = Density(baseDensity.density, (baseDensity.fontScale * if (bigText.value) 1.2f else 1f))
        CompositionLocalProvider(LocalDensity provides bigDensity) {
            AppContent(showBubbles, stack, splash, introState, store, recreate, vod, series, presetsState, profileState, favs,
                loadState, bootingState, reloadState, wideGrid, accentIdx, bigText, update, context, exitHintState)()
        }
    }
}

/*
 * Holds one-line getters and setters over Compose state holders, plus a submit routine for a login
 * form. submit reads the chosen preset's URL and the trimmed credentials, and sets an error
 * resource if any is blank. Otherwise it marks the form busy, clears the error and selection, and
 * launches a coroutine that builds a profile and awaits onSubmit. Whatever onSubmit returns
 * becomes the error state, and busy is cleared.
 */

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
internal fun submit(
    keyboard: SoftwareKeyboardController?,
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

    keyboard?.hide()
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
            user = usernameValue,
            pass = passwordValue,
        )

        val result = onSubmit(profile)
        isBusy.value = false
        // A null result clears the error.
        errorRes.value = result
    }
}

/*
 * Draws a scrolling settings screen in which every persistent choice (language, accent index,
 * grid, large text, reset) is passed in and reported back through callbacks, so the caller owns
 * that state and this screen only reflects it. Remembered local state covers only passing UI: the
 * tour dialog flag, the loaded crash log text and a pending PIN request. The PIN flow starts when
 * requestPin is handed the pinRequest state, and it ends when PinFlowHost calls back to null
 * it. The dialogs are emitted after the scrolling column, so they are composed on top of the
 * settings content.
 */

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
    val pinState = remember { mutableStateOf<PinReq?>(null) }
    var pinRequest by pinState
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TopBar(stringResource(R.string.settings), onBack)
        // Caps content width at 720dp so rows do not stretch across wide screens.
        Column(Modifier.padding(horizontal = 20.dp).widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Text(stringResource(R.string.language), color = Ink.copy(alpha = .6f))
            LangPills(lang, onLang)
            Text(stringResource(R.string.accent), color = Ink.copy(alpha = .6f))
            Row(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // The accent is stored as an index into accents: tapping circle 2 sends
                // onAccent(2), and only the circle whose index equals accent shows a check, so an
                // out-of-range index shows no check at all.
                Accents.forEachIndexed { i, c ->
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
                    Text(stringResource(R.string.text_size_hint), color = Ink.copy(alpha = .55f), fontSize = 12.sp)
                }
                Switch(bigText, onCheckedChange = null)
            }
            // requestPin stores a request into pinRequest, which then drives
            // PinFlowHost below.
            Row(
                Modifier.fillMaxWidth().tvClick(rr, onClick = { requestPin(store, pinState) }).glass(rr).padding(18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.Lock, null, tint = LocalAccent.current)
                Spacer(Modifier.width(12.dp))
                Text(stringResource(R.string.pin_change), Modifier.weight(1f))
            }
            Text(stringResource(R.string.tools), color = Ink.copy(alpha = .6f))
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
            Text(stringResource(R.string.subscription), color = Ink.copy(alpha = 0.6f))
            Column(Modifier.fillMaxWidth().glass().padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Without a profile an empty name is shown rather than hiding the card.
                Text(profile?.name ?: "", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                expiryLabel?.let {
                    Text(it, color = LocalAccent.current, fontWeight = FontWeight.SemiBold)
                }
            }
            // onReset fires directly from the button; this screen asks for no confirmation.
            Button(onClick = onReset, Modifier.fillMaxWidth().height(54.dp).tvFocusFx(RoundedCornerShape(27.dp), 1.02f), shape = RoundedCornerShape(27.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE5484D), contentColor = Color.White)) { Text(stringResource(R.string.reset), fontWeight = FontWeight.Bold) }
            Text(stringResource(R.string.reset_sub), color = Ink.copy(alpha = 0.5f), fontSize = 12.sp)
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
                TextButton(onClick = { crashText = null }) { Text(stringResource(R.string.close)) }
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

/*
 * Provides settings-screen helpers: a PIN gate that writes its request into a shared MutableState,
 * a clickable glass row with an icon and label, and a resolver that turns stored recent keys into
 * entries using the loaded catalog.
 */

// ---------------------------------------------------------------------------
// INTERNAL HELPERS
// ---------------------------------------------------------------------------

// Runs the action directly, or first asks for the PIN when one is set.
private fun requestPin(store: Store, pin: MutableState<PinReq?>) {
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

internal fun buildRecents(store: Store, catalog: Catalog?): List<Recent> {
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

/*
 * Renders one fixed-width recent-item card: a 50dp white tile holding a loaded image or a
 * fallback, followed by the title and a kind label in the current accent color. The kind string
 * drives three choices: how the image is fitted, which fallback appears, and which label text is
 * shown.
 */

// One card in the recent list, with its thumbnail or initials, title and kind label.
@Composable
fun RecentCard(recent: Recent, onClick: () -> Unit) {
    // Read once here and reused for both the fallback icon tint and the label color.
    val acc = LocalAccent.current
    val shape = RoundedCornerShape(18.dp)
    // One shape is shared by tvClick and glass so their corners match; padding comes last, which
    // makes it inner spacing.
    Row(Modifier.width(220.dp).tvClick(shape, onClick = { onClick() }).glass(shape)
        .padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(50.dp).clip(RoundedCornerShape(12.dp)).background(Color.White), Alignment.Center) {
            // A blank img, including whitespace only, goes to the fallback. For "L", Fit with a
            // 4dp inset leaves 42x42dp, so a 200x100 image shows whole at 42x21dp. Other kinds
            // Crop it to 100x50dp, trimming 25dp from each side.
            if (recent.img.isNotBlank()) AsyncImage(recent.img, null, Modifier.fillMaxSize().padding(if (recent.kind == "L") 4.dp else 0.dp), contentScale = if (recent.kind == "L") ContentScale.Fit else ContentScale.Crop)
            else if (recent.kind == "L") Initials(recent.title, 38.dp) else Icon(if (recent.kind == "V") Icons.Rounded.Movie else Icons.Rounded.VideoLibrary, null, tint = acc)
        }
        Spacer(Modifier.width(10.dp))
        // The weight gives the text column what remains of 220dp: 220 - 16 padding - 50 tile - 10
        // spacer = 144dp.
        Column(Modifier.weight(1f)) { Text(recent.title, maxLines = 2, overflow = TextOverflow.Ellipsis, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // Any kind other than "L" or "V", including an empty string, gets the series label.
            Text(stringResource(if (recent.kind == "L") R.string.live else if (recent.kind == "V") R.string.movies else R.string.series), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = acc) }
    }
}

/*
 * Top-level private helpers that each write one value into a Compose state holder, or read one
 * back, through value, intValue, longValue or floatValue. They keep no state of their own: the
 * caller passes in the holder, so each write lands in whatever state object it was given, and
 * composables reading that state recompose.
 */

// setters for state held by App
private fun setIntState(state: MutableIntState, value: Int) { state.intValue = value }
/**
 * Passing null clears the profile.
 */
private fun setProfileState(state: MutableState<Profile?>, profile: Profile?) { state.value = profile }
/**
 * The whole set is replaced, so a change needs a new set.
 */
private fun setStringSetState(state: MutableState<Set<String>>, values: Set<String>) { state.value = values }

private fun setLoadState(state: MutableState<Load?>, load: Load?) { state.value = load }
/**
 * Same body as setIntState, so either works on any MutableIntState.
 */
private fun setIntValueState(state: MutableIntState, value: Int) { state.intValue = value }

// remaining mutableStateOf-backed UI fields
private fun setPresetListState(state: MutableState<List<Preset>>, presets: List<Preset>) { state.value = presets }
/**
 * Writes the primitive longValue, so the Long is not boxed.
 */
private fun setLongState(state: MutableLongState, value: Long) { state.longValue = value }
private fun setUpdateInfoState(state: MutableState<UpdateInfo?>, info: UpdateInfo?) { state.value = info }
private fun setPresetState(state: MutableState<Preset?>, preset: Preset?) { state.value = preset }

private fun setFirstStringState(state: MutableState<String>, value: String) { state.value = value }
/**
 * Identical to setFirstStringState apart from the name.
 */
private fun setSecondStringState(state: MutableState<String>, value: String) { state.value = value }
private fun setIntegerState(state: MutableState<Int?>, value: Int?) { state.value = value }
private fun setLoginIntState(state: MutableIntState, value: Int) { state.intValue = value }
private fun setFloatState(state: MutableFloatState, value: Float) { state.floatValue = value }

// reads HomeScreen's float states
private fun readFloatState(state: State<Float>): Float = state.value
/**
 * Same as readFloatState; reading value during composition subscribes the caller to later changes.
 */
private fun readOtherFloatState(state: State<Float>): Float = state.value

private fun setSettingsStringState(state: MutableState<String>, value: String) { state.value = value }
/**
 * Passing null clears the pending PinReq.
 */
private fun setPinReqState(state: MutableState<PinReq?>, req: PinReq?) { state.value = req }
