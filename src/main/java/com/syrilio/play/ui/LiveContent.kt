/*
 * Renders the live TV screen: a channel list filtered by category and search, a Media3 player, and
 * a long-press menu for favorites, reordering and PIN locking. The layout follows two flags. Wide
 * screens show the list beside an inline video, narrow screens show only the list, and fullscreen
 * shows video with an overlay panel that slides in. Every way of choosing a channel ends in
 * start(), which updates the selection, the last-watched id and the failure state before load()
 * hands the URL to the player. Remote keys, timers and the player listener all share the
 * remembered state declared at the top of LiveContent. Effects keyed on that state switch
 * orientation, system bars, key focus, retries and guide refreshes.
 */
package com.syrilio.play.ui

import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.syrilio.play.R
import com.syrilio.play.data.Api
import com.syrilio.play.data.Catalog
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Epg
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import kotlinx.coroutines.delay
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer

/**
 * Hosts the whole live screen. Favorite keys use the "L:" prefix plus the channel id. An empty
 * initialId means no channel was requested, so the last channel stored in store.lastLive is
 * preselected instead.
 */
@Composable
internal fun LiveContent(
    catalog: Catalog,
    store: Store,
    profile: Profile?,
    favorites: Set<String>,
    onFavorite: (String) -> Unit,
    initialId: String,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    val view = LocalView.current
    // May be null, so every window and orientation call below goes through a safe call.
    val act = remember { ctx.findActivity() }
    // Chooses between the side-by-side layout and the list-only layout with fullscreen video.
    val wide = isWide()
    rememberCoroutineScope()
    LocalAccent.current
    // An empty group means all categories, as handled in listFor.
    val groupState = remember { mutableStateOf("") }
    var group by groupState
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    // Starts from the requested channel, falling back to the last one watched. It stays null if
    // neither id is in the catalog.
    val selectedState = remember {
        mutableStateOf(
            catalog.live.firstOrNull { it.id == initialId }
                ?: catalog.live.firstOrNull { it.id == store.lastLive },
        )
    }
    var selected by selectedState
    // A narrow screen opened for a specific channel goes straight to fullscreen.
    val fullscreenState = remember { mutableStateOf(!wide && initialId.isNotEmpty()) }
    var fullscreen by fullscreenState
    val panelOpenState = remember { mutableStateOf(false) }
    var panelOpen by panelOpenState
    val bufferingState = remember { mutableStateOf(false) }
    var buffering by bufferingState
    val failedState = remember { mutableStateOf(false) }
    var failed by failedState
    var banner by remember { mutableStateOf<String?>(null) }
    // Snapshot of locked ids from the store, refreshed only after the lock toggle in the menu.
    val lockedState = remember { mutableStateOf(store.locked()) }
    var locked by lockedState
    // Bumped to force the remembered list to be rebuilt, e.g. after a move is saved.
    val listRevState = remember { mutableIntStateOf(0) }
    var listRev by listRevState
    val menuForState = remember { mutableStateOf<Channel?>(null) }
    var menuFor by menuForState
    // Non-null while a PIN prompt is pending. It holds the action to perform behind the prompt and
    // is cleared by PinFlowHost's callback.
    val pinReqState = remember { mutableStateOf<PinReq?>(null) }
    var pinReq by pinReqState
    // Id of the channel being reordered. moveOrder holds the edited id order shown while moving.
    val movingState = remember { mutableStateOf<String?>(null) }
    var moving by movingState
    val moveOrderState = remember { mutableStateOf<List<String>?>(null) }
    var moveOrder by moveOrderState
    var epg by remember { mutableStateOf<List<Epg>>(emptyList()) }
    // The channel watched before the current one, used by recall() and the "previous channel"
    // chip.
    val prevIdState = remember { mutableStateOf<String?>(null) }
    var prevId by prevIdState
    val showInfoState = remember { mutableStateOf(false) }
    var showInfo by showInfoState
    // Channels unlocked by PIN in this composition only. It is never written to the store, so
    // locks apply again when the screen is reopened.
    val unlocked = remember { mutableSetOf<String>() }
    // Id lookup used to resolve prevId and moveOrder back to Channel objects.
    val byId = remember(catalog) { catalog.live.associateBy { it.id } }

    // Filters by exact category, then by a case-insensitive substring of the trimmed query. For
    // example, query " news " matches "World News".
    fun listFor(cat: String, q: String): List<Channel> {
        val inCat = if (cat.isEmpty()) catalog.live else catalog.live.filter { it.categoryId == cat }
        return if (q.isBlank()) inCat else inCat.filter { it.name.contains(q.trim(), ignoreCase = true) }
    }

    // While a channel is being moved, the list follows the edited order.
    val list = remember(catalog, group, query, favorites, listRev) { listFor(catalog, store, favorites, group, query) }
        .let { base -> moveOrder?.mapNotNull { byId[it] } ?: base }
    val cats = remember(catalog) { catalog.liveCats }
    // Created once per composition and released only in the keep-screen-on effect's dispose.
    val player = remember { buildPlayer(ctx, true) }
    // Its fails counter is incremented on player errors and reset on every fresh start or retry.
    val st = remember { LiveState(store.liveHls, 0) }
    val handler = remember { Handler(Looper.getMainLooper()) }
    // Remote digits typed so far, at most three.
    var zapBuf by remember { mutableStateOf("") }
    val posBufState = remember { mutableStateOf("") }
    var posBuf by posBufState
    val searchOpenState = remember { mutableStateOf(false) }
    var searchOpen by searchOpenState

    // Only feeds the player. Retries call it directly so that selection, prevId and the info
    // overlay stay untouched.
    fun load(ch: Channel) {
        loadChannel(st, player, ch)
    }

    // Single entry point for switching channels: it records the previous channel, persists the
    // choice, shows the info overlay and clears any failure before loading.
    fun start(ch: Channel) {
        val cur = selected
        // Starting the same channel again, e.g. tapping the video after a failure, leaves prevId
        // unchanged.
        if (cur != null && cur.id != ch.id) prevId = cur.id
        selected = ch
        store.lastLive = ch.id
        // Home's recents read live channels under the same "L:" key as favourites.
        store.pushRecent("L:${ch.id}")
        showInfo = true
        st.fails = 0
        // Each start tries the stored stream format first, as startChannel does.
        st.hls = store.liveHls
        failed = false
        // Set eagerly so the spinner shows before the player reports its own state.
        buffering = true
        load(ch)
    }

    // Steps through the list, skipping channels that are locked and not unlocked yet.
    fun zap(d: Int) {
        if (list.isEmpty()) return
        // With five channels and the selection at index 4, zap(1) gives floorMod(5, 5) = 0 and
        // wraps to the first channel. zap(-1) from index 0 gives 4.
        var i = list.indexOfFirst { it.id == selected?.id }
        // At most one full lap. If every channel is locked and not unlocked, nothing is started.
        repeat(list.size) {
            i = Math.floorMod(i + d, list.size)
            val ch = list[i]
            if (ch.id !in locked || ch.id in unlocked) {
                start(ch)
                return
            }
        }
    }

    fun recall() {
        // Does nothing when there is no previous channel or it has left the catalog.
        val ch = prevId?.let { byId[it] } ?: return
        if (ch.id in locked && ch.id !in unlocked) {
            pinReq = PinReq(true) { unlocked += ch.id; start(ch) }
        } else {
            start(ch)
        }
    }

    // Plays the channel at the typed position in the list.
    fun applyZap() {
        // The buffer is cleared before lookup, so a bad number is simply dropped. "12" plays
        // list[11], while "0" or a number past the end returns without action.
        val n = zapBuf.toIntOrNull()
        zapBuf = ""
        val ch = n?.let { list.getOrNull(it - 1) } ?: return
        // On a narrow screen a typed number always leads to fullscreen video.
        if (!wide) fullscreen = true
        panelOpen = false
        if (ch.id in locked && ch.id !in unlocked) {
            pinReq = PinReq(true) { unlocked += ch.id; start(ch) }
        } else {
            start(ch)
        }
    }

    // Clears the position hint 1.3s after it last changed.
    LaunchedEffect(posBuf) {
        if (posBuf.isNotEmpty()) {
            delay(1300)
            posBuf = ""
        }
    }
    // Digits typed on the remote are collected; after 1.6s without input the channel is switched.
    LaunchedEffect(zapBuf) {
        if (zapBuf.isEmpty()) return@LaunchedEffect
        // Each new digit changes zapBuf, which cancels this effect and restarts the 1.6s wait, so
        // the switch happens only after typing pauses.
        delay(1600)
        applyZap()
    }
    DisposableEffect(player) {
        val simpleListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Any state other than buffering clears the spinner, including ready, ended and
                // idle.
                buffering = playbackState == Player.STATE_BUFFERING
            }

            override fun onPlayerError(error: PlaybackException) {
                st.fails += 1
                buffering = false
                // Setting failed triggers the 10s auto-retry effect below.
                failed = true
            }
        }
        // The registered listener switches between .m3u8 and .ts, re-prepares twice, notes the
        // error and only then sets failed.
        val listener = LivePlayerListener(st, store, bufferingState, failedState, handler, selectedState, player)
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            // Drops anything still queued on the main-thread handler once the screen leaves.
            handler.removeCallbacksAndMessages(null)
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Playback pauses whenever the app is stopped.
                Lifecycle.Event.ON_STOP -> player.pause()
                // Playback resumes on return only where video is visible, i.e. in the wide layout
                // or fullscreen, and only with a selection.
                Lifecycle.Event.ON_START -> if ((wide || fullscreen) && selected != null) player.play()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Keep the screen on while this screen is shown.
    DisposableEffect(Unit) {
        // Held for the lifetime of this screen. The dispose below also undoes the orientation and
        // bar changes made by the fullscreen effect.
        act?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            act?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            act?.let {
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                WindowCompat.getInsetsController(it.window, view).show(WindowInsetsCompat.Type.systemBars())
            }
            // The player is released here and nowhere else, so it must not be used after this
            // screen leaves composition.
            player.release()
        }
    }
    // Fullscreen = landscape + immersive (hide bars). Browse = portrait + bars shown.
    LaunchedEffect(fullscreen) {
        // Wide screens never have their orientation forced. Only narrow screens rotate to
        // landscape for fullscreen.
        if (!wide) {
            act?.requestedOrientation =
                if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        act?.let {
            val controller = WindowCompat.getInsetsController(it.window, view)
            if (fullscreen) controller.hide(WindowInsetsCompat.Type.systemBars())
            else controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
    // Autoplay on entry happens only where video is visible, and never for a locked preselected
    // channel, which waits for a tap and a PIN.
    LaunchedEffect(Unit) {
        selected?.let { ch ->
            if ((wide || fullscreen) && ch.id !in locked) start(ch)
        }
    }
    // When the network comes back, the failure state is reset and the current channel is reloaded
    // without changing the selection, only where video is visible and the channel needs no PIN.
    OnNetworkBack {
        st.fails = 0
        failed = false
        selected?.let { if ((wide || fullscreen) && (it.id !in locked || it.id in unlocked)) { buffering = true; load(it) } }
    }
    // After a failure, retry the current channel automatically after 10s where video is visible.
    LaunchedEffect(failed) {
        // If the retry fails again, the error sets failed back to true, which relaunches this
        // effect, so retries repeat every 10s for as long as the stream keeps failing.
        if (!failed) return@LaunchedEffect
        delay(10_000)
        st.fails = 0
        failed = false
        selected?.let { if (wide || fullscreen) { buffering = true; load(it) } }
    }
    // EPG for the selected channel, refreshed periodically while it stays selected.
    LaunchedEffect(selected?.id) {
        // Cleared at once so the previous channel's guide is never shown for the new one.
        epg = emptyList()
        val ch = selected ?: return@LaunchedEffect
        // Without a profile no guide is fetched and the list stays empty.
        val p = profile ?: return@LaunchedEffect
        while (true) {
            epg = Api.epg(p, ch.id)
            // An empty result is retried after 90s and a filled one after 240s. Changing the
            // selection cancels the loop.
            delay(if (epg.isEmpty()) 90_000 else 240_000)
        }
    }
    // Keyed on the channel too, so switching channels while the overlay is visible restarts its 5s
    // timer.
    LaunchedEffect(selected?.id, showInfo) {
        if (showInfo) {
            delay(5000)
            showInfo = false
        }
    }
    // The digit banner hides 2.2s after its last change. While it is shown, the channel info
    // overlay is suppressed.
    LaunchedEffect(banner) {
        if (banner != null) {
            delay(2200)
            banner = null
        }
    }

    // Only intercepts Back while moving or in fullscreen. Otherwise Back falls through to the
    // normal navigation.
    BackHandler(moving != null || fullscreen) {
        when {
            // Cancelling a move discards moveOrder, and bumping listRev rebuilds the list from the
            // catalog.
            moving != null -> {
                moving = null
                moveOrder = null
                listRev++
            }
            // In fullscreen, Back first closes the overlay panel and only then leaves fullscreen.
            panelOpen -> panelOpen = false
            else -> {
                fullscreen = false
                // On narrow screens nothing stays visible to play into, so the stream is stopped.
                if (!wide) player.stop()
            }
        }
    }

    val panelFocus = remember { FocusRequester() }
    val rootReq = remember { FocusRequester() }
    var rootFocus by remember { mutableStateOf(false) }

    LaunchedEffect(moving) {
        if (moving == null) return@LaunchedEffect
        // Short delay so the panel is composed before focus is requested. runCatching covers the
        // case where it is not yet attached.
        delay(120)
        runCatching { panelFocus.requestFocus() }
    }
    LaunchedEffect(fullscreen, panelOpen) {
        if (!fullscreen || panelOpen || menuFor != null || pinReq != null) return@LaunchedEffect
        // Gives the video box focus shortly after entering fullscreen or closing the panel.
        delay(80)
        runCatching { rootReq.requestFocus() }
    }
    // In fullscreen with no panel or dialog open, keep key focus on the root so the remote keys
    // reach the zap handler; focus is pulled back whenever it is lost.
    LaunchedEffect(fullscreen, panelOpen, menuFor, pinReq) {
        if (!fullscreen || panelOpen || menuFor != null || pinReq != null) return@LaunchedEffect
        // Polls every 350ms and re-requests focus when rootFocus is false. The loop exits as soon
        // as the panel, a menu or a PIN prompt takes over, and the effect restarts when those keys
        // change.
        delay(350)
        while (true) {
            if (!rootFocus) runCatching { rootReq.requestFocus() }
            if (!fullscreen || panelOpen || menuFor != null || pinReq != null) break
            delay(350)
        }
    }

    // Shared list panel. With overlay false it is the side panel of the wide layout with a top bar
    // and search field. With overlay true it is the slide-in panel over fullscreen video.
    val panel = LivePanelContent(
        cats, list, favorites, panelFocus, unlocked, wide, store, st, player, onBack, groupState, queryState,
        movingState, selectedState, lockedState, menuForState, fullscreenState, panelOpenState, prevIdState,
        showInfoState, failedState, bufferingState, pinReqState, moveOrderState, listRevState, posBufState,
        searchOpenState,
    )
    // A touch-only list panel (tap picks or drops a moved channel, long press opens the menu);
    // both layouts below draw `panel`.
    val simplePanel: @Composable (Modifier, Boolean) -> Unit = { mod, overlay ->
        Column(mod.focusRequester(panelFocus)) {
            if (!overlay) TopBar(stringResource(R.string.live), onBack)
            // In overlay mode the search field appears only when searchOpen is true.
            if (!overlay || searchOpen) SearchField(query) { query = it }
            CategoryRow(cats, group) { group = it }
            if (posBuf.isNotEmpty()) Text(posBuf, fontWeight = FontWeight.SemiBold)
            LazyColumn(
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                itemsIndexed(list, key = { _, ch -> ch.id }) { i, ch ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .combinedClickable(onLongClick = { menuFor = ch }) {
                                // While moving, a tap drops the moved channel at the tapped row.
                                // With order [a, b, c, d], moving a and tapping index 2 gives [b,
                                // c, a, d].
                                val m = moving
                                if (m != null) {
                                    moveOrder = moveOrder.orEmpty().toMutableList()
                                        .apply { remove(m); add(i.coerceAtMost(size), m) }
                                } else if (ch.id in locked && ch.id !in unlocked) {
                                    pinReq = PinReq(true) { unlocked += ch.id; start(ch) }
                                } else {
                                    start(ch)
                                    // The overlay panel closes after a pick so the video is
                                    // unobstructed.
                                    if (overlay) panelOpen = false
                                }
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Favorites are stored with the "L:" prefix, so the bare id would never
                        // match.
                        if ("L:${ch.id}" in favorites) Icon(Icons.Rounded.Star, null, Modifier.size(16.dp))
                        if (ch.id in locked) Icon(Icons.Rounded.Lock, null, Modifier.size(16.dp))
                        Text(
                            ch.name,
                            Modifier.weight(1f),
                            fontWeight = if (ch.id == selected?.id || ch.id == moving) FontWeight.Bold else null,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .then(if (fullscreen) Modifier.background(Color.Black) else Modifier),
    ) {
        // The fullscreen box owns remote-key handling, tap-to-toggle of the panel, and root focus.
        if (fullscreen) {
            Box(
                Modifier
                    .fillMaxSize()
                    .onPreviewKeyEvent { e ->
                        if (panelOpen || menuFor != null || pinReq != null) return@onPreviewKeyEvent false
                        val down = e.type == KeyEventType.KeyDown
                        when (e.key) {
                            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                                // Enter acts on key-up but is consumed on both edges. It confirms
                                // a pending number, or otherwise opens the panel.
                                if (e.type == KeyEventType.KeyUp) {
                                    if (zapBuf.isNotEmpty()) applyZap() else panelOpen = true
                                }
                                true
                            }
                            Key.DirectionLeft -> {
                                if (down) panelOpen = true
                                true
                            }
                            Key.DirectionRight, Key.LastChannel -> {
                                if (down) recall()
                                true
                            }
                            // Up goes to the previous list entry and Down to the next, both
                            // wrapping around.
                            Key.DirectionUp, Key.ChannelUp -> {
                                if (down) zap(-1)
                                true
                            }
                            Key.DirectionDown, Key.ChannelDown -> {
                                if (down) zap(1)
                                true
                            }
                            else -> {
                                // Non-digit keys return false so they keep their default handling.
                                val digit = digitOf(e.key)
                                if (digit != null) {
                                    if (down) {
                                        // Only the last three digits are kept: typing 1, 2, 3, 4
                                        // leaves "234". The banner echoes the buffer.
                                        zapBuf = (zapBuf + digit).takeLast(3)
                                        banner = zapBuf
                                    }
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    }
                    .onFocusChanged { rootFocus = it.hasFocus }
                    .focusRequester(rootReq)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { panelOpen = !panelOpen },
            ) {
                // The trailing action restarts the selected channel through start().
                VideoSurface(player, buffering, failed, Modifier.fillMaxSize()) {
                    selected?.let { start(it) }
                }
                AnimatedVisibility(
                    visible = panelOpen,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxHeight()
                        .fillMaxWidth(if (wide) 0.52f else 0.66f),
                    enter = slideInHorizontally(tween(220)) { -it } + fadeIn(tween(220)),
                    exit = slideOutHorizontally(tween(180)) { -it } + fadeOut(tween(180)),
                ) {
                    panel(Modifier.fillMaxSize().safeDrawingPadding().padding(12.dp), true)
                }
                // The info card yields to the panel and to the digit banner, and needs a selection
                // to name.
                if (showInfo && !panelOpen && banner == null && selected != null) {
                    Column(
                        Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 28.dp)
                            .fillMaxWidth(0.78f)
                            .clip(RoundedCornerShape(22.dp))
                            .background(Color.Black.copy(alpha = 0.68f))
                            .padding(horizontal = 22.dp, vertical = 12.dp),
                    ) {
                        Text(
                            selected?.name ?: "",
                            color = Color.White,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        NowNext(epg, Color.White, Color.White.copy(alpha = 0.7f))
                    }
                }
                banner?.let { b ->
                    Box(
                        Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 36.dp)
                            .clip(RoundedCornerShape(50))
                            .background(Color.Black.copy(alpha = 0.65f))
                            .padding(horizontal = 22.dp, vertical = 10.dp),
                    ) {
                        Text(b, color = Color.White, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        } else if (wide) {
            // Wide layout: the list on the left and a 16:9 inline player with guide and hints on
            // the right.
            Row(Modifier.fillMaxSize().safeDrawingPadding()) {
                panel(Modifier.weight(0.46f).fillMaxHeight().padding(12.dp), false)
                Column(Modifier.weight(0.54f).fillMaxHeight().padding(12.dp)) {
                    val shape = RoundedCornerShape(16.dp)
                    VideoSurface(
                        player,
                        buffering,
                        failed,
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)
                            .tvClick(shape) {
                                // Tapping the inline video enters fullscreen only when a channel
                                // is selected.
                                if (selected != null) {
                                    fullscreen = true
                                    panelOpen = false
                                }
                            },
                        shape,
                    ) { selected?.let { start(it) } }
                    Spacer(Modifier.height(14.dp))
                    Text(
                        selected?.name ?: "",
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    NowNext(epg, Ink, Ink.copy(alpha = 0.6f))
                    // The chip is hidden once the previous channel is no longer in the catalog.
                    if (prevId != null && byId[prevId] != null) {
                        Spacer(Modifier.height(10.dp))
                        Row(
                            Modifier
                                .clip(RoundedCornerShape(50))
                                .tvClick(RoundedCornerShape(50)) { recall() }
                                .background(Ink.copy(alpha = 0.08f), RoundedCornerShape(50))
                                .padding(horizontal = 14.dp, vertical = 7.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Rounded.Replay, null, Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(
                                stringResource(R.string.prev_channel) + ": " + (byId[prevId]?.name ?: ""),
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(if (moving != null) R.string.move_hint else R.string.live_hint),
                        color = Ink.copy(alpha = 0.6f),
                        fontSize = 13.sp,
                    )
                    Text(
                        stringResource(R.string.fav_hint),
                        color = Ink.copy(alpha = 0.45f),
                        fontSize = 12.sp,
                    )
                }
            }
        } else {
            Column(Modifier.fillMaxSize().safeDrawingPadding()) {
                TopBar(stringResource(R.string.live), onBack)
                SearchField(query) { query = it }
                CategoryRow(cats, group) { group = it }
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Narrow browse list. Unlike the panel, picking a channel here also switches
                    // to fullscreen.
                    itemsIndexed(list, key = { _, ch -> ch.id }) { i, ch ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .combinedClickable(onLongClick = { menuFor = ch }) {
                                    val m = moving
                                    if (m != null) {
                                        moveOrder = moveOrder.orEmpty().toMutableList()
                                            .apply { remove(m); add(i.coerceAtMost(size), m) }
                                    } else if (ch.id in locked && ch.id !in unlocked) {
                                        // After a correct PIN the channel starts and the screen
                                        // goes fullscreen, matching the unlocked path below.
                                        pinReq = PinReq(true) { unlocked += ch.id; start(ch); fullscreen = true }
                                    } else {
                                        start(ch)
                                        fullscreen = true
                                    }
                                }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if ("L:${ch.id}" in favorites) Icon(Icons.Rounded.Star, null, Modifier.size(16.dp))
                            if (ch.id in locked) Icon(Icons.Rounded.Lock, null, Modifier.size(16.dp))
                            Text(
                                ch.name,
                                Modifier.weight(1f),
                                fontWeight = if (ch.id == selected?.id || ch.id == moving) FontWeight.Bold else null,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }

    // Long-press menu for one channel. Dismissing it clears menuFor.
    menuFor?.let { ch ->
        val isFav = favorites.contains("L:" + ch.id)
        val isLocked = locked.contains(ch.id)
        val items = listOf(
            MenuItem(
                if (isFav) Icons.Rounded.StarBorder else Icons.Rounded.Star,
                stringResource(if (isFav) R.string.menu_fav_remove else R.string.menu_fav_add),
            ) { onFavorite("L:" + ch.id) },
            MenuItem(Icons.Rounded.SwapVert, stringResource(R.string.menu_move)) {
                query = ""
                // The move starts from the whole group, ignoring the search. query is cleared so
                // the visible rows match moveOrder index for index, which the tap handler relies
                // on.
                moveOrder = listFor(catalog, store, favorites, group, "").map { it.id }
                moving = ch.id
            },
            MenuItem(
                if (isLocked) Icons.Rounded.LockOpen else Icons.Rounded.Lock,
                stringResource(if (isLocked) R.string.menu_unlock else R.string.menu_lock),
            ) {
                // Writes the new state to the store and re-reads the full locked set so the icons
                // and zap skipping update.
                val toggle = {
                    store.toggleLock(ch.id)
                    locked = store.locked()
                }
                // Removing a lock requires the PIN. Adding one does not.
                if (isLocked) pinReq = PinReq(true, toggle) else toggle()
            },
        )
        // Shown in the order move, favorite, lock.
        MenuDialog(ch.name, listOf(items[1], items[0], items[2])) { menuFor = null }
    }
    // Renders the PIN prompt whenever pinReq is set, and clears it through the callback.
    PinFlowHost(store, pinReq) { pinReq = null }
}

/*
 * Drives live TV channel browsing and playback for a Compose screen, with small accessors reading
 * or writing the MutableState holders the screen shares. listFor builds the filtered and ordered
 * channel list. pickChannel, zapChannel, applyZap, recallChannel and the start/restart helpers all
 * go through startChannel, which records history in Store, resets failure tracking and hands the
 * stream to ExoPlayer via loadChannel. Locked channels pass through withUnlock, which defers the
 * action into a PinReq callback. A separate move mode keeps a draft id order in moveOrderState,
 * edits it with stepMove and moveDigit, and saves it per category in finishMove.
 */

fun currentCategory(state: MutableState<String>): String = state.value

fun searchText(state: MutableState<String>): String = state.value

fun currentChannel(state: MutableState<Channel?>): Channel? = state.value

fun isStarted(state: MutableState<Boolean>) = state.value

private fun setStarted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isRestarting(state: MutableState<Boolean>) = state.value

fun setRestarting(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isPendingPlay(state: MutableState<Boolean>) = state.value

fun setPendingPlay(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun needsReload(state: MutableState<Boolean>) = state.value

fun setNeedsReload(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun focusedId(state: MutableState<String?>): String? = state.value

fun lockedIds(state: MutableState<Set<String>>): Set<String> = state.value

private fun moveRevision(state: MutableIntState) = state.intValue

private fun focusedChannel(state: MutableState<Channel?>): Channel? = state.value

private fun pinRequest(state: MutableState<PinReq?>): PinReq? = state.value

fun movingId(state: MutableState<String?>): String? = state.value

fun moveOrder(state: MutableState<List<String>?>): List<String>? = state.value

private fun epgList(state: MutableState<List<Epg>?>): List<Epg>? = state.value

private fun recallId(state: MutableState<String?>): String? = state.value

private fun liveActive(state: MutableState<Boolean>) = state.value

private fun setLiveActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun digitBuffer(state: MutableState<String>): String = state.value

private fun digitBufferValue(state: MutableState<String>): String = state.value

fun pinOpen(state: MutableState<Boolean>) = state.value

fun setPinOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun unlocked(state: MutableState<Boolean>) = state.value

private fun setUnlocked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Keeps live channels matching the category and a case-insensitive name search, then dedupes by
 * id, keeping the first occurrence. An empty category means all channels, and "__fav" means ids
 * present in favs under the "L:" prefix.
 */
private fun listFor(c: Catalog, store: Store, favs: Set<String>, cat: String, q: String): List<Channel> {
    val base = c.live.filter {
        (cat.isEmpty() || (if (cat == "__fav") "L:${it.id}" in favs else cat == it.categoryId)) &&
            (q.isBlank() || it.name.contains(q, true))
    }.distinctBy { it.id }
    // The saved manual order applies only when there is no search query.
    val orderIds = if (q.isBlank()) store.order(cat) else emptyList()
    if (orderIds.isEmpty()) return base
    // Maps each saved id to its position; a saved order [b, a] gives b→0, a→1.
    val idx = orderIds.withIndex().associate { it.value to it.index }
    // Ids absent from the saved order get Int.MAX_VALUE and go last, and the stable sort keeps
    // their filtered order: base [a, b, c] with order [c, a] yields [c, a, b].
    return base.sortedWith(compareBy { idx[it.id] ?: Int.MAX_VALUE })
}

@OptIn(UnstableApi::class)
internal fun loadChannel(ui: LiveState, player: ExoPlayer, it: Channel) {
    // ui.hls picks the raw URL or its tsUrl form. startChannel refreshes the flag from
    // store.liveHls, while resumeLive reuses whatever value it already holds.
    player.setMediaItem(MediaItem.fromUri(if (ui.hls) it.url else tsUrl(it.url)))
    player.prepare(); player.playWhenReady = true
}

@OptIn(UnstableApi::class)
private fun startChannel(
    store: Store, ui: LiveState, selected: MutableState<Channel?>, prevId: MutableState<String?>,
    showInfo: MutableState<Boolean>, failed: MutableState<Boolean>, buffering: MutableState<Boolean>,
    player: ExoPlayer, it: Channel,
) {
    // "Geri" (önceki kanal) için — yalnızca başka bir kanala geçerken; aynı kanala dönüş bunu bozmasın
    if (selected.value?.id != null && selected.value?.id != it.id)
        prevId.value = selected.value?.id
    // The previous id must be read above, before selected is overwritten here.
    selected.value = it
    store.lastLive = it.id
    store.pushRecent("L:${it.id}")
    // The playback flags are reset on every start so each channel begins with a zero failure count
    // and a fresh pending-play mark. That mark is seen by the listener built in playerEffect,
    // which receives the same buffering state.
    showInfo.value = true; failed.value = false; buffering.value = true; ui.fails = 0
    ui.hls = store.liveHls
    loadChannel(ui, player, it)
}

private fun withUnlock(unlocked: MutableSet<String>, locked: MutableState<Set<String>>, pinRequest: MutableState<PinReq?>,
                       it: Channel, action: () -> Unit) {
    // Only ids that are locked and not yet in the session's unlocked set need a PIN. Once added,
    // later picks of that id run immediately.
    if (it.id in locked.value && it.id !in unlocked)
        // The action is not run here; it runs only from the PinReq callback, after the id has been
        // recorded as unlocked.
        pinRequest.value = PinReq(true) { unlocked.add(it.id); action() }
    else action()
}

@OptIn(UnstableApi::class)
internal fun pickChannel(
    wide: Boolean, fullscreen: MutableState<Boolean>, selected: MutableState<Channel?>,
    panelOpen: MutableState<Boolean>, store: Store, ui: LiveState, prevId: MutableState<String?>,
    showInfo: MutableState<Boolean>, failed: MutableState<Boolean>, buffering: MutableState<Boolean>,
    player: ExoPlayer, unlocked: MutableSet<String>, locked: MutableState<Set<String>>,
    pinRequest: MutableState<PinReq?>, it: Channel,
) {
    withUnlock(unlocked, locked, pinRequest, it) {
        // On a wide screen outside fullscreen, picking the current channel only goes fullscreen,
        // with no reload. In fullscreen, picking the same channel never restarts the stream.
        // Outside both cases the channel always starts and fullscreen is turned on.
        if (wide && !fullscreen.value) {
            if (selected.value?.id == it.id) { fullscreen.value = true; panelOpen.value = false }
            else startChannel(store, ui, selected, prevId, showInfo, failed, buffering, player, it)
        } else if (fullscreen.value) {
            if (selected.value?.id != it.id) startChannel(store, ui, selected, prevId, showInfo, failed, buffering, player, it)
            panelOpen.value = false
        } else { startChannel(store, ui, selected, prevId, showInfo, failed, buffering, player, it); fullscreen.value = true; panelOpen.value = false }
    }
}

@OptIn(UnstableApi::class)
private fun recallChannel(
    recallId: MutableState<String?>, channelIndex: Map<String, Channel>, store: Store, ui: LiveState,
    selected: MutableState<Channel?>, showInfo: MutableState<Boolean>,
    failed: MutableState<Boolean>, buffering: MutableState<Boolean>, player: ExoPlayer,
    unlocked: MutableSet<String>, locked: MutableState<Set<String>>, pinRequest: MutableState<PinReq?>,
) {
    // Returns silently when there is no recall id or the id is no longer in channelIndex.
    val id = recallId.value ?: return
    val it = channelIndex[id] ?: return
    withUnlock(unlocked, locked, pinRequest, it) {
        // recallId fills the prevId slot, so startChannel overwrites it with the channel
        // being left, and repeated recalls toggle between two channels. With B playing and
        // recallId A, A starts and recallId becomes B.
        startChannel(store, ui, selected, recallId, showInfo, failed, buffering, player, it)
    }
}

@OptIn(UnstableApi::class)
private fun zapChannel(
    channels: List<Channel>, selected: MutableState<Channel?>, unlocked: Set<String>,
    locked: MutableState<Set<String>>, store: Store, ui: LiveState, prevId: MutableState<String?>,
    showInfo: MutableState<Boolean>, failed: MutableState<Boolean>, buffering: MutableState<Boolean>,
    player: ExoPlayer, direction: Int,
) {
    // Also keeps the modulo below from dividing by zero.
    if (channels.isEmpty()) return
    var index = channels.indexOfFirst { it.id == selected.value?.id }
    // Step in the given direction, skipping channels that are still locked
    for (attempt in channels.indices) {
        // A current channel missing from the list is treated as index 0. With size 5, forward
        // lands on index 1 and backward on index 4.
        if (index < 0) index = 0
        // Adding the size keeps the result non-negative for direction -1: index 0, size 5 gives (0
        // - 1 + 5) % 5 = 4.
        index = (index + direction + channels.size) % channels.size
        val next = channels[index]
        if (next.id !in locked.value || next.id in unlocked) {
            startChannel(store, ui, selected, prevId, showInfo, failed, buffering, player, next)
            break
        }
    }
}

/**
 * Saves the draft only when one exists and bumps moveRevision so readers keyed on it recompute.
 * Both move states are always cleared, which ends move mode.
 */
fun finishMove(
    moveOrderState: MutableState<List<String>?>, store: Store, categoryState: MutableState<String>,
    moveRevisionState: MutableIntState, movingIdState: MutableState<String?>,
) {
    val order = moveOrderState.value
    if (order != null) {
        store.saveOrder(categoryState.value, order)
        moveRevisionState.intValue += 1
    }
    movingIdState.value = null
    moveOrderState.value = null
}

/**
 * Swaps the moving id with its neighbour: [a, b, c] moving b with direction -1 gives [b, a, c]. At
 * either end it does nothing.
 */
fun stepMove(moveOrderState: MutableState<List<String>?>, movingIdState: MutableState<String?>, direction: Int) {
    val order = moveOrderState.value ?: return
    val id = movingIdState.value ?: return
    val index = order.indexOf(id)
    val target = index + direction
    if (index < 0 || target !in order.indices) return
    val next = order.toMutableList()
    val temporary = next[target]; next[target] = next[index]; next[index] = temporary
    moveOrderState.value = next
}

@OptIn(UnstableApi::class)
private fun applyZap(
    channels: List<Channel>, digitBufferState: MutableState<String>, wide: Boolean,
    fullscreen: MutableState<Boolean>, selected: MutableState<Channel?>,
    panelOpen: MutableState<Boolean>, store: Store, ui: LiveState, prevId: MutableState<String?>,
    showInfo: MutableState<Boolean>, failed: MutableState<Boolean>, buffering: MutableState<Boolean>, player: ExoPlayer,
    unlocked: MutableSet<String>, locked: MutableState<Set<String>>, pinRequest: MutableState<PinReq?>,
) {
    // The buffer holds a 1-based channel number, so "3" selects index 2. An empty or non-numeric
    // buffer gives null.
    val number = digitBufferState.value.toIntOrNull()?.minus(1)
    // The buffer is cleared before the range check, so an out-of-range entry is discarded as well.
    digitBufferState.value = ""
    if (number != null && number in channels.indices)
        // Going through pickChannel keeps the PIN check for locked channels.
        pickChannel(wide, fullscreen, selected, panelOpen, store, ui, prevId,
            showInfo, failed, buffering, player, unlocked, locked, pinRequest, channels[number])
}

/**
 * Appends the digit to the buffer, but if the number would exceed the list size, starts over with
 * just this digit. With 12 items, buffer "1" plus 5 gives 15, which is too large, so the buffer
 * becomes "5" and the channel moves to position 5.
 */
fun moveDigit(moveOrderState: MutableState<List<String>?>, movingIdState: MutableState<String?>, digitBufferState: MutableState<String>, digit: Int) {
    val order = moveOrderState.value ?: return
    val id = movingIdState.value ?: return
    val pressed = digitBufferState.value + digit
    val requestedPosition = (pressed.toIntOrNull() ?: 0)
    val value = if (requestedPosition > order.size) "$digit" else pressed
    digitBufferState.value = value
    val position = value.toIntOrNull() ?: return
    // Position 0 is raised to 1, so a lone 0 moves the channel to the top.
    val targetIndex = position.coerceIn(1, order.size) - 1
    val next = order.toMutableList()
    // The insert index counts positions after removal: [a, b, c, d] moving a to position 3 gives
    // [b, c, a, d].
    next.remove(id)
    next.add(targetIndex, id)
    moveOrderState.value = next
}

@OptIn(UnstableApi::class)
private fun playerEffect(
    player: ExoPlayer, ui: LiveState, store: Store, selected: MutableState<Channel?>,
    failed: MutableState<Boolean>, mainHandler: Handler, buffering: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The listener gets the same ui, selected, failed and buffering holders that
    // startChannel writes, so both sides see each other's changes.
    val liveListener = LivePlayerListener(ui, store, buffering, failed, mainHandler, selected, player)
    player.addListener(liveListener)
    // The dispose result receives the handler, player and listener that were registered here.
    return PlayerDisposable(mainHandler, player, liveListener)
}

@OptIn(UnstableApi::class)
private fun lifecycleEffect(
    owner: Lifecycle, player: ExoPlayer, wide: Boolean, selected: MutableState<Channel?>,
    fullscreen: MutableState<Boolean>, scope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE) player.pause()
        else if (event == Lifecycle.Event.ON_RESUME) {
            // Playback resumes only when a channel exists and the screen is either wide or
            // fullscreen.
            if (selected.value != null && (wide || fullscreen.value)) {
                // Jump back to the live edge and resume playback
                player.seekToDefaultPosition(); player.prepare(); player.play()
            }
        }
    }
    owner.addObserver(observer)
    return LifecycleDisposable(owner, observer)
}

@OptIn(UnstableApi::class)
private fun resumeLive(
    ui: LiveState, failed: MutableState<Boolean>, selected: MutableState<Channel?>,
    buffering: MutableState<Boolean>, player: ExoPlayer,
) {
    // Reloads only when failed was set. It clears the flag and fail count first, then reloads
    // the current channel without touching lastLive, recents or prevId, unlike
    // startChannel.
    if (failed.value) {
        ui.fails = 0; failed.value = false
        selected.value?.let { buffering.value = true; loadChannel(ui, player, it) }
    }
}

private fun stopOrFinish(
    wide: Boolean, player: ExoPlayer, movingIdState: MutableState<String?>,
    moveOrderState: MutableState<List<String>?>, store: Store, categoryState: MutableState<String>,
    moveRevisionState: MutableIntState, panelOpenState: MutableState<Boolean>,
    fullscreenState: MutableState<Boolean>,
) {
    // Handles a stop in priority order: end move mode, saving the draft; otherwise close an open
    // panel; otherwise leave fullscreen and, outside the wide layout, stop the player.
    if (movingIdState.value != null) {
        finishMove(moveOrderState, store, categoryState, moveRevisionState, movingIdState)
    } else if (panelOpenState.value) {
        panelOpenState.value = false
    } else {
        fullscreenState.value = false
        if (!wide) player.stop()
    }
}

@OptIn(UnstableApi::class)
internal fun startCurrentChannel(
    selectedState: MutableState<Channel?>, store: Store, ui: LiveState,
    prevId: MutableState<String?>, showInfo: MutableState<Boolean>,
    failed: MutableState<Boolean>, buffering: MutableState<Boolean>, player: ExoPlayer,
) {
    // Does nothing without a current channel. Re-running startChannel re-reads ui.hls from the
    // store and resets failures; prevId stays unchanged because the id is the same.
    selectedState.value?.let {
        startChannel(store, ui, selectedState, prevId, showInfo, failed, buffering, player, it)
    }
}

@OptIn(UnstableApi::class)
internal fun restartCurrentChannel(
    selectedState: MutableState<Channel?>, store: Store, ui: LiveState,
    prevId: MutableState<String?>, showInfo: MutableState<Boolean>,
    failed: MutableState<Boolean>, buffering: MutableState<Boolean>, player: ExoPlayer,
) {
    // Behaves exactly like startCurrentChannel: it does nothing without a current channel and
    // otherwise fully reloads it through startChannel.
    selectedState.value?.let {
        startChannel(store, ui, selectedState, prevId, showInfo, failed, buffering, player, it)
    }
}

private fun notifyChannel(onToast: (String) -> Unit, it: Channel) {
    // The toast text uses the same "L:" id prefix as favorites and recents.
    onToast("L:${it.id}")
}

internal fun prepareMove(
    it: Channel, searchState: MutableState<String>, categoryState: MutableState<String>,
    catalog: Catalog, store: Store, favorites: Set<String>, moveOrderState: MutableState<List<String>?>,
    movingIdState: MutableState<String?>,
) {
    // Clearing the search makes the draft cover the whole category, because listFor applies the
    // saved order only to an empty query.
    searchState.value = ""
    moveOrderState.value = listFor(catalog, store, favorites, categoryState.value, "").map { it.id }
    movingIdState.value = it.id
}
