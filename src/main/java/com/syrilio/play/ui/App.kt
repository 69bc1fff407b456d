/*
 * Root composable that holds the app's screen stack, loaded content, preferences and visual
 * settings as Compose state, with initial values read from Store. Three effects run in the
 * background: one loads content for the current profile, one fetches remote presets, and one
 * checks for an update after a delay. Every value is passed down to NavHost. The reload counter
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

private const val PRESETS_URL = "https://presets.example/"

@Composable
fun App(store: Store, onExit: () -> Unit, recreate: () -> Unit) {
    // A stored index outside the accents list is clamped rather than trusted; with five accents, a
    // stored 9 becomes 4.
    var accentIdx by remember { mutableIntStateOf(store.accent.coerceIn(0, accents.lastIndex)) }
    var profile by remember { mutableStateOf(store.profiles().firstOrNull()) }
    var favs by remember { mutableStateOf(store.favs()) }
    var wideGrid by remember { mutableStateOf(store.wideGrid) }
    var bigText by remember { mutableStateOf(store.bigText) }
    // Initial load, booting and stack all depend on whether a saved profile exists. Without one,
    // the login screen opens idle and nothing is fetched.
    var load by remember { mutableStateOf<Load>(if (profile == null) Load.Idle else Load.Busy) }
    var reload by remember { mutableIntStateOf(0) }
    var booting by remember { mutableStateOf(profile != null) }
    var intro by remember { mutableStateOf(IntroState.played) }
    var presets by remember { mutableStateOf(Presets.parse(store.presetsJson).ifEmpty { Presets.builtIn }) }
    var exitHint by remember { mutableStateOf(false) }
    var lastBack by remember { mutableLongStateOf(0L) }
    val stack = remember { mutableStateListOf<Screen>(if (profile == null) Screen.Login else Screen.Home) }
    var update by remember { mutableStateOf<UpdateInfo?>(null) }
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
            Load.Fail(authFailed = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Load.Fail(authFailed = false)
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
        if (u.code > cur) update = u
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
    val vod = remember(load) { vodItems(load) }
    val series = remember(load) { seriesItems(load) }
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

    AppTheme(accents[accentIdx]) {
        // Büyük metin: tüm uygulamada sp metinleri büyüt (LocalDensity fontScale ×1.2).
        val bigDensity = Density(baseDensity.density, (baseDensity.fontScale * if (bigText) 1.2f else 1f))
        CompositionLocalProvider(LocalDensity provides bigDensity) {
        Box(Modifier.fillMaxSize().background(P.bg)) {
            if (showBubbles) BubbleField()
            NavHost(
                stack = stack,
                splash = splash,
                intro = intro,
                onIntroDone = { IntroState.dismiss(store); intro = true },
                onRecreate = recreate,
                banners = store.banners(),
                fav = store.fav,
                vod = vod,
                series = series,
                presets = presets,
                profile = profile,
                favs = favs,
                load = load,
                booting = booting,
                reload = reload,
                wideGrid = wideGrid,
                accentIdx = accentIdx,
                bigText = bigText,
                update = update,
                context = context,
            )
            // Çıkış ipucu alt ortada gösterilir.
            AnimatedVisibility(
                exitHint,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 36.dp),
                enter = fadeIn() + slideInVertically { it },
                exit = fadeOut() + slideOutVertically { it },
            ) {
                Det(icon = Det.BACK, label = "Çıkmak için tekrar basın", on = {})
            }
        }
        }
    }
}
