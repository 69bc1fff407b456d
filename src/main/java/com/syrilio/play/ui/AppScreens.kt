/*
 * Holds the app's top-level helpers for the screen stack, saved state and the intro clip. appPush
 * and appPop treat a SnapshotStateList of screens as a back stack that Compose observes, and
 * appPush also records recently opened items in Store. appToggleFav and appReset write to
 * Store first and then copy the saved values into Compose state so the UI shows them. IntroVideo
 * owns one ExoPlayer for the whole time it is in the composition. The Load extensions read VOD
 * data only from a Ready state.
 */
package com.syrilio.play.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.syrilio.play.R
import com.syrilio.play.data.Api
import com.syrilio.play.data.Category
import com.syrilio.play.data.Profile
import java.util.UUID
import com.syrilio.play.data.Store
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Alignment
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Dns
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.syrilio.play.data.Preset
import kotlinx.coroutines.launch
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.delay

/**
 * Records a recent entry before pushing the screen. Player screens store their own key unchanged,
 * but only when it is not empty. Series and movie details store "S:" or "V:" plus the item id, so
 * movie id 42 becomes "V:42". Live stores "L:" plus the channel id, but only when it is not empty.
 * Any other screen is pushed without a recent entry.
 */
fun appPush(store: Store, nav: SnapshotStateList<Screen>, screen: Screen) {
    val s = screen
    if (s is Screen.Player) {
        if (s.key.isNotEmpty()) store.pushRecent(s.key)
    } else if (s is Screen.SeriesDetail) {
        store.pushRecent("S:${s.item.id}")
    } else if (s is Screen.MovieDetail) {
        store.pushRecent("V:${s.item.id}")
    } else if (s is Screen.Live) {
        if (s.channelId.isNotEmpty()) store.pushRecent("L:${s.channelId}")
    }
    nav.add(screen)
}

/**
 * The root screen is never removed, so popping a stack with one entry does nothing.
 */
fun appPop(nav: SnapshotStateList<Screen>) { if (nav.size > 1) nav.removeAt(nav.lastIndex) }

// Toggles a favorite and mirrors the persisted set into state so the UI recomposes.
fun appToggleFav(store: Store, favs: MutableState<Set<String>>, key: String) {
    store.toggleFav(key)
    favs.value = store.favs()
}

fun appReset(
    store: Store,
    nav: SnapshotStateList<Screen>,
    favsState: MutableState<Set<String>>,
    profile: MutableState<Profile?>,
    load: MutableState<Load>,
) {
    // Saved profiles and the active id are cleared and the profile is deselected before favorites
    // are read again, so favsState matches the cleared state rather than the old profile.
    store.saveProfiles(emptyList())
    store.activeId = ""
    store.useProfile(null)
    favsState.value = store.favs()
    Api.clearCache()
    profile.value = null
    load.value = Load.Idle
    // Clears the whole back stack and leaves Login as the only screen.
    nav.clear()
    nav.add(Screen.Login)
}

// Plays the bundled intro clip full-screen; onDone fires when it ends, after a timeout, or on back.
@Composable
fun IntroVideo(onDone: () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps one player for the life of this composable, and onDispose releases it.
    val exo = remember {
        ExoPlayer.Builder(ctx).build().apply {
            setMediaItem(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.intro)))
            prepare()
            playWhenReady = true
        }
    }
    DisposableEffect(exo) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) onDone()
            }
        }
        exo.addListener(listener)
        // The listener is removed before release, so nothing is called back on a released player.
        onDispose { exo.removeListener(listener); exo.release() }
    }
    // Güvenlik: video açılmazsa asla takılıp kalma.
    LaunchedEffect(Unit) { kotlinx.coroutines.delay(6500); onDone() }
    BackHandler { onDone() } // intro'da geri tuşu atlasın
    AndroidView(
        factory = { c ->
            PlayerView(c).apply {
                player = exo
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                setBackgroundColor(android.graphics.Color.BLACK)
                // Has no controls, zooms to fill the screen and cannot take key focus.
                isFocusable = false
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * The splash drawn over the app: the intro clip once per process, which marks itself played and
 * reports introDone when it ends; after that a plain splash in the accent colour.
 */
@Composable
fun IntroSplash(setIntroDone: (Boolean) -> Unit, accentIdx: Int) {
    if (!IntroState.played) {
        IntroVideo { IntroState.played = true; setIntroDone(true) }
    } else {
        Box(Modifier.fillMaxSize().background(Accents[accentIdx.coerceIn(0, Accents.lastIndex)]), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.app_name), color = Color(0xFF031311), fontSize = 34.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        }
    }
}

/**
 * Any state other than Ready, or missing content, gives an empty list. Each VOD entry becomes a
 * PosterItem tagged "V", the same prefix appPush uses for movie recents.
 */
fun Load.vodItems(): List<PosterItem> =
    (this as? Load.Ready)?.c?.vod?.map { PosterItem("V", it.id, it.name, it.poster, it.categoryId, it.rating) } ?: emptyList()

/**
 * Gives an empty list unless the state is Ready and has content.
 */
fun Load.vodCats(): List<Category> =
    (this as? Load.Ready)?.c?.vodCats ?: emptyList()

/*
 * Turns a loaded catalog into screen data and supplies small UI pieces. The `Load` extensions read
 * only the `Ready` state and give empty lists for any other state. Composables render language
 * pills and a localized expiry line, and a modifier scrolls an element into view.
 */

fun Load.seriesItems(): List<PosterItem> =
    (this as? Load.Ready)?.c?.series?.map {
        PosterItem("S", it.id, it.name, it.poster, it.categoryId, it.rating)
    } ?: emptyList()

fun Load.seriesCats(): List<Category> =
    (this as? Load.Ready)?.c?.seriesCats ?: emptyList()

@Composable
fun LangPills(lang: String, onLang: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Tapping the pill that is already selected does nothing, so `onLang` fires only on an
        // actual change.
        Pill("العربية", lang == "ar") { if (lang != "ar") onLang("ar") }
        Pill("Türkçe", lang == "tr") { if (lang != "tr") onLang("tr") }
    }
}

/** Format the account expiry unix-timestamp in seconds (or "unlimited") localized; null when unknown. */
@Composable
fun expiryText(raw: String): String? {
    if (raw.isBlank()) return null
    val dateStr = if (raw == "unlimited") stringResource(R.string.unlimited) else {
        // Non-numeric input yields null rather than a date.
        val ts = raw.toLongOrNull() ?: return null
        // The seconds are multiplied by 1000 because `Date` takes milliseconds.
        java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.US).format(java.util.Date(ts * 1000))
    }
    return stringResource(R.string.expires, dateStr)
}

/** Records this element's top (in root px) and scrolls it into view, 28dp below the container top, when active. */
private fun Modifier.scrollTopWhen(active: Boolean, scroll: ScrollState, containerTop: () -> Float): Modifier = composed {
    val baseline = remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    val inset = with(androidx.compose.ui.platform.LocalDensity.current) { 28.dp.toPx() }
    // Re-runs only when `active` changes.
    androidx.compose.runtime.LaunchedEffect(active) {
        if (active) {
            // Example: baseline 500, container top 100 and inset 28 give a delta of 372, so a
            // scroll at 50 animates to 422. Negative targets are clamped to 0.
            val delta = baseline.floatValue - containerTop() - inset
            scroll.animateScrollTo((scroll.value + delta).toInt().coerceAtLeast(0))
        }
    }
    // Each layout pass refreshes the baseline, so the effect reads the latest position.
    this.onGloballyPositioned { baseline.floatValue = it.positionInRoot().y }
}

/*
 * Builds the login screen in Compose. The user picks one of the saved server presets, types a
 * username and password, and submits. All state lives in remembered values inside the composable:
 * selected preset, field texts, busy flag, error resource id and which field has focus. The
 * password field's Done action and the login button both call the local doLogin function. That
 * function runs the suspend onSubmit callback in a coroutine and maps its integer result back into
 * busy and error state.
 */

/* ======================= Ekranlar ======================= */

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LoginScreen(
    lang: String, presets: List<Preset>,
    lastUrl: String,
    onLang: (String) -> Unit,
    onSubmit: suspend (Profile) -> Int   // 0 = başarı, diğerleri = R.string hata id'si
) {
    // The preset whose url equals lastUrl is chosen first, otherwise the first preset, otherwise
    // null. For example, with presets A(url x) and B(url y) and lastUrl y, B is selected; with
    // lastUrl z, A is. Keying remember on presets recomputes the choice when a different list
    // arrives.
    var selPreset by remember(presets) { mutableStateOf(presets.firstOrNull { it.url == lastUrl } ?: presets.firstOrNull()) }
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errRes by remember { mutableStateOf<Int?>(null) }
    // Only the field recorded here is marked focused and passed as active to scrollTopWhen, so at
    // most one field drives scrolling at a time.
    var focusedField by remember { mutableIntStateOf(-1) } // -1 yok, 0 user, 1 pass
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    // Updated on every layout pass and read lazily through the containerTop lambdas, so the fields
    // always see the latest value without recomposing.
    var containerTop by remember { mutableFloatStateOf(0f) }

    // Seçili sunucu ve girilen bilgilerle girişi başlatır
    fun doLogin() {
        // Blocks a second submit while one is running, for example when Done and the button fire
        // close together.
        if (busy) return
        keyboard?.hide()
        // The keyboard is hidden before this check, so with no preset the call still dismisses the
        // keyboard but submits nothing and shows no error.
        val preset = selPreset ?: return
        focusedField = -1
        busy = true
        errRes = null
        // This scope is tied to the composition, so the coroutine is cancelled if the screen
        // leaves composition before onSubmit returns.
        scope.launch {
            val res = onSubmit(Profile(UUID.randomUUID().toString(), user.trim(), "xtream", Api.normalizeServer(preset.url), user.trim(), pass.trim()))
            busy = false
            // A result of 0 clears any earlier error. Any other value is kept as a string resource
            // id and rendered below the fields.
            errRes = if (res == 0) null else res
        }
    }

    // onGloballyPositioned sits before verticalScroll, so it reports the outer column's position
    // rather than a scrolled offset.
    Column(
        Modifier.fillMaxSize()
            .onGloballyPositioned { containerTop = it.positionInRoot().y }
            .verticalScroll(scroll).padding(24.dp)
            .imePadding(), // klavye açılınca içerik üste kayar
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LangPills(lang, onLang)
        Spacer(Modifier.height(16.dp))
        Icon(Icons.Rounded.PlayCircle, null, Modifier.size(64.dp), tint = LocalAccent.current)
        Text(stringResource(R.string.app_name), fontSize = 32.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Text(stringResource(R.string.welcome_sub), color = Ink.copy(0.6f))
        Spacer(Modifier.height(20.dp))

        Column(
            Modifier
                .widthIn(max = 560.dp)
                .glass(shape = RoundedCornerShape(28.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Kayıtlı sunucular — büyük yumuşak-köşeli butonlar
            if (presets.isNotEmpty()) {
                Text(stringResource(R.string.saved_servers), color = Ink.copy(0.7f), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // Preset buttons wrap onto new rows when they exceed the card width, with 10.dp
                // between them in both directions.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    presets.forEach { p ->
                        val sel = selPreset?.id == p.id
                        // Selection is compared by id, not by object identity. Clicking only
                        // changes the selection; it does not start a login.
                        TvButton(onClick = { selPreset = p }, selected = sel,
                            shape = RoundedCornerShape(18.dp),
                            modifier = Modifier.heightIn(min = 50.dp)) {
                            Icon(Icons.Rounded.Dns, null, modifier = Modifier.size(16.dp),
                                tint = if (sel) LocalAccent.current else Ink.copy(0.6f))
                            Spacer(Modifier.width(8.dp))
                            Text(p.name, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                color = Ink,
                                fontWeight = if (sel) FontWeight.ExtraBold else FontWeight.SemiBold)
                        }
                    }
                }
            }

            // Gaining focus sets 0. Losing focus resets to -1 only if the value is still 0. Moving
            // from username to password, the password field reports focus first (value becomes 1),
            // then the username blur sees 1 rather than 0 and leaves it unchanged.
            TvField(user, { user = it }, focusedField == 0, { f ->
                focusedField = if (f) 0 else if (focusedField == 0) -1 else focusedField
            }, Modifier.fillMaxWidth()
                .scrollTopWhen(active = focusedField == 0, scroll = scroll, containerTop = { containerTop }),
                stringResource(R.string.username), shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next))

            // Same focus rule with index 1. The Done IME action submits directly through doLogin.
            TvField(pass, { pass = it }, focusedField == 1, { f ->
                focusedField = if (f) 1 else if (focusedField == 1) -1 else focusedField
            }, Modifier.fillMaxWidth()
                .scrollTopWhen(active = focusedField == 1, scroll = scroll, containerTop = { containerTop }),
                stringResource(R.string.password), shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Done),
                onDone = { doLogin() })

            // Because an id is stored rather than text, the message is resolved at composition and
            // follows a language change made through LangPills.
            errRes?.let { Text(stringResource(it), color = Color(0xFFD92D3A), fontSize = 13.sp, fontWeight = FontWeight.Medium) }

            // The button is disabled while busy, alongside the busy check inside doLogin.
            Button(onClick = { doLogin() },
                modifier = Modifier.fillMaxWidth().height(54.dp)
                    .tvFocusFx(RoundedCornerShape(27.dp), 1.02f),
                enabled = !busy,
                shape = RoundedCornerShape(27.dp)
            ) {
                // While a request is running, the label switches to a spinner and the connecting
                // text.
                if (busy) {
                    CircularProgressIndicator(Modifier.size(22.dp), color = Color(0xFF031311), strokeWidth = 2.5.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.connecting), fontWeight = FontWeight.Bold)
                } else {
                    Text(stringResource(R.string.login), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        // Width is capped at 520.dp and the text is centered, so it stays narrow on wide screens.
        Text(stringResource(R.string.legal), modifier = Modifier.widthIn(max = 520.dp),
            color = Ink.copy(0.45f), fontSize = 12.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
    }
}

/*
 * Draws the home menu: a header with the app name, the profile name and a spinner, an optional
 * error card, a row of recent items, six navigation tiles and an expiry footer. The passed-in load
 * state drives it. Only Load.Ready supplies content counts, recents and expiry. Busy adds a
 * spinner, and Fail adds retry and reset buttons. A one-shot effect flips the shown flag so the
 * tiles fade and slide in with staggered delays, then tries to give the first tile focus.
 * Navigation goes out through go, and retry and reset are handed unchanged to the error card's
 * buttons.
 */

@Composable
fun HomeScreen(store: Store, profile: Profile?, load: Load, go: (Screen) -> Unit, retry: () -> Unit, reset: () -> Unit) {
    // Starts false so every tile animation begins at 0 and only runs once the launched effect sets
    // it true after the first frame.
    var shown by remember { mutableStateOf(false) }
    val first = remember { FocusRequester() }
    val wide = isWide()
    val accent = LocalAccent.current
    // Runs once per entry into composition. The focus request is wrapped in runCatching because
    // the requester is attached only to the first wide tile when there are no recents, and
    // requesting focus through an unattached FocusRequester throws.
    LaunchedEffect(Unit) { shown = true; delay(450); runCatching { first.requestFocus() } }
    // c is null whenever load is not Load.Ready, so during Busy or Fail the counts, recents and
    // expiry all fall back to their empty forms.
    val c = (load as? Load.Ready)?.c

    // The list is rebuilt on every recomposition, and its order fixes both the grid position and
    // the animation delay of each tile. Only the first three get a count, and only once c is
    // available.
    val tiles = listOf(
        Tile(R.string.live, Icons.Rounded.LiveTv, Screen.Live(), c?.live?.size),
        Tile(R.string.movies, Icons.Rounded.Movie, Screen.Movies, c?.vod?.size),
        Tile(R.string.series, Icons.Rounded.VideoLibrary, Screen.SeriesList, c?.series?.size),
        Tile(R.string.search, Icons.Rounded.Search, Screen.SearchAll, null),
        Tile(R.string.favorites, Icons.Rounded.Star, Screen.Favs, null),
        Tile(R.string.settings, Icons.Rounded.Settings, Screen.Settings, null)
    )
    // A null result hides the footer at the bottom of the screen.
    val expiry = expiryText(c?.expiry ?: "")
    // Keyed on c, so recents are rebuilt only when a different content value arrives. Changes in
    // store alone do not refresh them until c changes.
    val recents = remember(c) { buildRecents(store, c) }

    // Kurulum rehberi: ilk açılışta bir kez. Diyalog kapanınca işaretlenir.
    var tour by remember { mutableStateOf(!store.tourDone) }
    // Requiring c keeps the dialog hidden until content has loaded, even on a first launch that is
    // still Busy or has failed.
    if (tour && c != null) TourDialog {
        store.tourDone = true; tour = false
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Row(Modifier.padding(top = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // An absent profile shows an empty line, so the header height stays the same.
                Text(stringResource(R.string.app_name), fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold, fontSize = 34.sp)
                Text(profile?.name ?: "", color = accent)
            }
            // The spinner appears only for Busy, and it sits beside the title without shifting the
            // rest of the layout.
            if (load is Load.Busy) CircularProgressIndicator(
                Modifier.size(26.dp), strokeWidth = 3.dp, color = Neon
            )
        }
        Spacer(Modifier.height(18.dp))
        if (load is Load.Fail) {
            Column(Modifier.fillMaxWidth().glass().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // load is smart-cast to Load.Fail here, and its auth flag picks between the
                // authentication and the network message.
                Text(stringResource(if (load.auth) R.string.err_auth else R.string.err_net))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(retry, shape = RoundedCornerShape(24.dp), modifier = Modifier.tvFocusFx(RoundedCornerShape(24.dp), 1.03f)) { Text(stringResource(R.string.retry)) }
                    OutlinedButton(reset, shape = RoundedCornerShape(24.dp), modifier = Modifier.tvFocusFx(RoundedCornerShape(24.dp), 1.03f)) { Text(stringResource(R.string.reset)) }
                }
            }
            Spacer(Modifier.height(14.dp))
        }
        if (recents.isNotEmpty()) {
            Text(stringResource(R.string.recents), Modifier.padding(start = 4.dp, bottom = 4.dp), color = Ink.copy(alpha = 0.6f), fontSize = 13.sp)
            LazyRow(contentPadding = PaddingValues(horizontal = 2.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keys must be unique within recents, because a lazy list rejects duplicate keys.
                // Stable keys also keep each item's state when the list order changes.
                items(recents, key = { it.key }) { r -> RecentCard(r) { go(r.target) } }
            }
            Spacer(Modifier.height(8.dp))
        }
        // Wide layouts place the six tiles in a fixed three-column grid of two rows. Otherwise
        // they stack in a scrolling column.
        if (wide) {
            // weight(1f) makes the tile area take the height left after the header, error card and
            // recents, which keeps the expiry footer at the bottom.
            LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.weight(1f), contentPadding = PaddingValues(10.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                itemsIndexed(tiles) { i, t ->
                    val aT by animateFloatAsState(if (shown) 1f else 0f, tween(600, i * 90), label = "tile$i")
                    val sh = RoundedCornerShape(28.dp)
                    Column(
                        Modifier
                            .then(if (i == 0 && recents.isEmpty()) Modifier.focusRequester(first) else Modifier)
                            .graphicsLayer {
                                // The values are derived from aT. At aT = 0.5 the tile is half
                                // transparent, 35 px below its place and tilted -0.6 degrees. At
                                // aT = 1 all offsets are zero.
                                alpha = aT
                                translationY = (1f - aT) * 70f
                                rotationZ = (1 - aT) * -1.2f
                            }
                            .tvClick(sh) { go(t.to) }
                            .glass(sh)
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        accent.copy(alpha = 0.14f),
                                        Color.Transparent
                                    )
                                )
                            )
                            .padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon is drawn inside a 72 dp circle tinted with the accent at 20
                        // percent alpha.
                        Box(
                            Modifier
                                .size(72.dp)
                                .clip(CircleShape)
                                .background(accent.copy(alpha = 0.2f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(t.icon, null, tint = accent, modifier = Modifier.size(36.dp))
                        }
                        Text(
                            stringResource(t.title),
                            fontFamily = FontFamily.Serif,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 24.sp,
                            textAlign = TextAlign.Center
                        )
                        // count is a stable val, so it is smart-cast to non-null and shows only
                        // for the tiles that carry a size.
                        if (t.count != null) Text(t.count.toString(), color = Ink.copy(alpha = 0.55f))
                    }
                }
            }
        } else {
            // padding comes after verticalScroll, so the 6 dp padding scrolls with the content
            // instead of framing the viewport.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 6.dp)) {
                tiles.forEachIndexed { i, t ->
                    val aT by animateFloatAsState(if (shown) 1f else 0f, tween(600, i * 90), label = "tile$i")
                    val sh = RoundedCornerShape(30.dp)
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 14.dp).graphicsLayer {
                            alpha = aT; translationY = (1f - aT) * 60f
                        }.tvClick(sh) { go(t.to) }
                            .glass(sh)
                            .background(Brush.horizontalGradient(listOf(accent.copy(alpha = 0.16f), Color.Transparent)))
                            .padding(22.dp), verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            Modifier
                                .size(54.dp)
                                .clip(CircleShape)
                                .background(accent.copy(alpha = 0.2f)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The icon is smaller here to fit the 54 dp circle of the row layout.
                            Icon(t.icon, null, tint = accent, modifier = Modifier.size(28.dp))
                        }
                        Spacer(Modifier.width(16.dp))
                        // weight(1f) on the title pushes the count to the row's right edge.
                        Text(stringResource(t.title), Modifier.weight(1f), fontFamily = FontFamily.Serif, fontWeight = FontWeight.SemiBold, fontSize = 24.sp)
                        if (t.count != null) Text(t.count.toString(), color = Ink.copy(alpha = 0.55f))
                    }
                }
            }
        }
        // Placed after the weighted tile area, so the footer always stays below it at the bottom
        // of the column.
        if (expiry != null) Text(
            expiry, Modifier.fillMaxWidth().padding(vertical = 10.dp),
            color = accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
        )
    }
}
