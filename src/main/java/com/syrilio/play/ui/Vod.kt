/*
 * Wraps the player content in a fixed left-to-right layout, passing store, items, start index and
 * back callback unchanged to VodPlayerContent.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Store
import com.syrilio.play.data.CrashLog
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Forward10
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.ui.PlayerView
import com.syrilio.play.R
import kotlinx.coroutines.delay
import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.window.Dialog
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.util.UnstableApi
import java.util.Locale

// Filmler / Dizi ekranı full-screen player. startIndex'ten açılır.
@Composable
fun VodPlayerScreen(
    store: Store,
    items: List<PlayItem>,
    startIndex: Int,
    onBack: () -> Unit,
) {
    // Film/dizi oynatıcının içeriğini LTR yönünde zorla.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Everything composed here, including nested children, reads Ltr even under a
        // right-to-left app locale.
        VodPlayerContent(store, items, startIndex, onBack)
    }
}

/*
 * Plays a list of on-demand media items full screen with one remembered Media3 player, and draws a
 * Compose overlay of controls on top of a PlayerView. VodPlayerContent owns all playback state.
 * Player listener callbacks and a 250 ms polling loop write that state, key, tap and seek-bar
 * input change it, and keyed LaunchedEffects react to it with delayed seeks, auto-hide, focus
 * recovery and periodic saves to Store. Input never seeks directly: it moves seekTarget, and a
 * single effect applies it. On leaving, disposal saves progress, restores the screen settings and
 * releases the player. SeekBar turns D-pad holds into repeated step callbacks, and CtrlBtn draws
 * the round icon buttons.
 */

/**
 * items must not be empty: its lastIndex would be -1, and coerceIn(0, -1) throws. A startIndex
 * outside the list is clamped, so 7 with five items starts at index 4. The player is created once
 * for this composition and is released only in the DisposableEffect(Unit) below.
 */
@Composable
private fun VodPlayerContent(store: Store, items: List<PlayItem>, startIndex: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current
    val activity = remember { context.findActivity() }
    val player = remember { buildPlayer(context, false) }

    var index by remember { mutableIntStateOf(startIndex.coerceIn(0, items.lastIndex)) }
    var showControls by remember { mutableStateOf(true) }
    var isPlaying by remember { mutableStateOf(true) }
    var hasError by remember { mutableStateOf(false) }
    var position by remember { mutableLongStateOf(0L) }
    var duration by remember { mutableLongStateOf(0L) }
    var buffered by remember { mutableLongStateOf(0L) }
    var tracks by remember { mutableStateOf(Tracks.EMPTY) }
    var loading by remember { mutableStateOf(true) }
    // Wall-clock time of the last user input. The auto-hide effect is keyed on it, so every write
    // restarts the 4.5 s countdown.
    var lastInteract by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var toast by remember { mutableStateOf<String?>(null) }
    var showSettings by remember { mutableStateOf(false) }
    // Ileriye/geriye sarma hedefi; kisa bir beklemeden sonra uygulanir
    var seekTarget by remember { mutableStateOf<Long?>(null) }
    // Kept across recompositions so seekStep can measure how quickly presses follow each other.
    val memo = remember { SeekMemo() }

    val playFocus = remember { FocusRequester() }
    // playFocus is given to the SeekBar and keyFocus to the root Box; showControls decides which
    // one receives focus.
    val keyFocus = remember { FocusRequester() }
    // Bildirim metinleri
    val resumeFmt = stringResource(R.string.resume_from)
    // True while the root Box or anything inside it holds focus; the focus recovery loop acts only
    // when this is false.
    var rootFocused by remember { mutableStateOf(false) }
    val nextFmt = stringResource(R.string.next_ep)

    // Resets per-item state first so that a pending seek, an old duration or an error from the
    // previous item cannot carry over. Resume applies only inside a window: with a stored length
    // of 2,400,000 ms the window is 15,000..2,370,000, and when dur returns 0 the upper end is
    // lifted to 20,000, giving only 15,000..20,000.
    fun loadItem(i: Int) {
        index = i
        hasError = false
        loading = true
        seekTarget = null
        position = 0L
        duration = 0L
        val it = items[i]
        player.setMediaItem(MediaItem.fromUri(it.url))
        player.prepare()
        val resume = store.pos(it.url)
        if (resume in 15_000L..(store.dur(it.url) - 30_000).coerceAtLeast(20_000L)) {
            player.seekTo(resume)
            // resumeFmt is read from resources during composition and formatted here; the toast
            // effect clears the text after 2.6 s.
            toast = resumeFmt.format(fmtTime(resume))
        }
        player.playWhenReady = true
    }

    // Hata sonrasi ayni bolumu kalinan konumdan yeniden dene
    fun retryHere() {
        hasError = false
        loading = true
        player.setMediaItem(MediaItem.fromUri(items[index].url), position)
        player.prepare()
        player.playWhenReady = true
    }

    // Media3 reports isPlaying as false while buffering even when playback was requested, so a
    // press during buffering calls play() rather than pause().
    fun togglePlay() {
        if (player.isPlaying) player.pause() else player.play()
    }

    // Art arda basislarda adim buyur (10 sn -> 30 sn -> 60 sn); silent iken sabit 10 sn
    fun seekStep(dir: Int, silent: Boolean) {
        val now = System.currentTimeMillis()
        memo.streak = if (now - memo.last < 700L) memo.streak + 1 else 0
        memo.last = now
        val step = if (silent) 10_000L else when {
            memo.streak < 4 -> 10_000L
            memo.streak < 10 -> 30_000L
            else -> 60_000L
        }
        // Building on an unapplied seekTarget lets rapid presses add up: at 100 s, three forward
        // 10 s presses give 130 s and only one seekTo. The result is clamped to 0..duration, and
        // has no upper bound while duration is still 0.
        val base = seekTarget ?: player.currentPosition
        val end = if (duration > 0) duration else Long.MAX_VALUE
        seekTarget = (base + dir * step).coerceIn(0L, end)
        lastInteract = now
    }

    // İlk yükleme
    LaunchedEffect(Unit) { loadItem(index) }

    // Callbacks write straight into the Compose state above. They read index through its state
    // delegate, so they always see the current item.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_BUFFERING) loading = true
                if (state == Player.STATE_READY) {
                    loading = false
                    hasError = false
                    // Media3 returns a negative unset value while the length is unknown, so only
                    // positive durations are kept.
                    val dur = player.duration
                    if (dur > 0) duration = dur
                }
                if (state == Player.STATE_ENDED) {
                    // Reaching the end advances to the next item automatically; after the last
                    // item the controls are shown instead.
                    if (index < items.lastIndex) { toast = nextFmt.format(items[index + 1].title); loadItem(index + 1) } else showControls = true
                }
            }
            override fun onIsPlayingChanged(p: Boolean) { isPlaying = p }
            override fun onPlayerError(error: PlaybackException) { hasError = true; loading = false
                CrashLog.note("vod error ${error.errorCodeName} ${error.cause?.javaClass?.simpleName.orEmpty()}") }
            override fun onTracksChanged(t: Tracks) { tracks = t }
        }
        player.addListener(listener)
        player.volume = 1f
        onDispose {
            // Cikista sure/konum kaydi
            val len = duration
            if (store.dur(items[index].url) == 0L && len > 60_000L) {
                store.saveDur(items[index].url, len)
            }
            // The window 15,000..len-30,000 is empty for items shorter than 45 s, so no position
            // is saved for them.
            if (len > 0 && position in 15_000..(len - 30_000)) store.savePos(items[index].url, position)
            // Watched means at least 92 % played, for example 2,484,000 ms of a 2,700,000 ms item.
            if (len > 0 && position.toDouble() / len >= 0.92) store.markWatched(items[index].url)
            player.removeListener(listener)
        }
    }

    // Konum cubugu ~4 Hz
    LaunchedEffect(player) {
        // Player.Listener has no periodic position callback, so the values are polled instead.
        // duration is clamped to 0 so the unknown-length value never reaches the UI or the
        // calculations.
        while (true) {
            position = player.currentPosition
            duration = player.duration.coerceAtLeast(0L)
            buffered = player.bufferedPosition
            delay(250)
        }
    }

    // Oynatilirken 5 sn'de bir sure, konum ve izlendi bilgisi kaydedilir
    LaunchedEffect(index) {
        // Keyed on index, so switching items cancels and restarts the 5 s timer. Nothing is saved
        // while paused or for items of 60 s or less, which also keeps the division below away from
        // zero.
        while (true) {
            delay(5_000)
            if (player.isPlaying && duration > 60_000) {
                store.saveDur(items[index].url, duration)
                if (position in 15_000..(duration - 30_000)) store.savePos(items[index].url, position)
                if (position.toDouble() / duration >= 0.92) store.markWatched(items[index].url)
            }
        }
    }

    // Hedef konum — biraz bekle, sonra gir
    LaunchedEffect(seekTarget) {
        // Each new seekTarget cancels the previous run of this effect, so the seek happens only
        // 450 ms after the last change. Setting the target back to null restarts the effect, which
        // then returns at once.
        val t = seekTarget ?: return@LaunchedEffect
        delay(450)
        player.seekTo(t)
        seekTarget = null
    }

    // Otomatik gizle
    LaunchedEffect(lastInteract, showControls, isPlaying, showSettings) {
        // Controls hide only while playing with settings closed; a change to any of the four keys
        // restarts the 4.5 s wait.
        if (showControls && isPlaying && !showSettings) {
            delay(4500)
            showControls = false
        }
    }

    // Kontroller acikken ilerleme cubuguna, kapaliyken koke focus ver
    LaunchedEffect(showControls) {
        // The short delay lets AnimatedVisibility compose the SeekBar before its requester is
        // used. requestFocus throws when its requester is not attached, and runCatching absorbs
        // that.
        delay(80)
        runCatching {
            if (showControls) playFocus.requestFocus() else keyFocus.requestFocus()
        }
    }
    // Ayarlar kapaliyken focus kaybolursa geri al
    LaunchedEffect(showSettings) {
        // Every 350 ms, if settings are closed and focus has left the root Box, focus goes back to
        // the SeekBar when controls are shown. Otherwise, or if that request fails, it goes to the
        // root. While settings are open the check is skipped so the dialog keeps focus.
        delay(350)
        while (true) {
            if (!showSettings && !rootFocused) {
                val ok = if (showControls) runCatching { playFocus.requestFocus() }.isSuccess else false
                if (!ok) runCatching { keyFocus.requestFocus() }
            }
            delay(350)
        }
    }
    // Retries only when an error is showing; hasError is read inside the callback, so it is the
    // current value.
    OnNetworkBack { if (hasError) retryHere() }
    // A new text restarts the 2.6 s timer. Clearing the text to null restarts the effect, which
    // then does nothing.
    LaunchedEffect(toast) { if (toast != null) { delay(2600); toast = null } }

    // Arka plana gecince oynatmayi durdur
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Only ON_PAUSE is handled: playback is paused, and nothing here resumes it on return.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_PAUSE) {
                player.pause()
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // Yatay ekran ve ekran acik; cikista son konum kaydi ve oynatici serbest birakilir
    DisposableEffect(Unit) {
        // Sensor landscape and keep-screen-on last as long as the player is shown; both are undone
        // on dispose.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        view.keepScreenOn = true
        onDispose {
            // Reads the player directly, which is still valid here because release() comes last in
            // this block. Unlike the listener effect, this block stores no length.
            val url = items[index].url
            val len = player.duration
            val pos = player.currentPosition
            if (len > 0 && pos in 15_000..(len - 30_000)) store.savePos(url, pos)
            if (len > 0 && pos.toDouble() / len >= 0.92) store.markWatched(url)
            activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            view.keepScreenOn = false
            player.release()
        }
    }

    // While a seek waits, the pending target is shown, so the time text and the bar jump at once
    // instead of after 450 ms.
    val shownPos = seekTarget ?: position

    // Enabled only while settings are open; at other times back goes to outer handlers.
    BackHandler(showSettings) { showSettings = false }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            // Medya tuslari her zaman, yon/onay tuslari yalniz kontroller gizliyken ele alinir
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown) lastInteract = System.currentTimeMillis()
                // With settings open, every key passes through untouched, though lastInteract is
                // still refreshed above.
                if (showSettings) return@onPreviewKeyEvent false
                var handled = false
                // Media keys act in every state. Direction and Enter keys act here only while
                // controls are hidden; when controls are shown they fall through, so the focused
                // SeekBar or button receives them. Both KeyDown and KeyUp of a handled key are
                // consumed, so neither half reaches another handler.
                when (e.key) {
                    Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause ->
                        { if (e.type == KeyEventType.KeyDown) { togglePlay(); showControls = true }; handled = true }
                    Key.MediaRewind ->
                        { if (e.type == KeyEventType.KeyDown) { seekStep(-1, false); showControls = true }; handled = true }
                    Key.MediaFastForward ->
                        { if (e.type == KeyEventType.KeyDown) { seekStep(1, false); showControls = true }; handled = true }
                    else -> if (!showControls) when (e.key) {
                        // Toggles on KeyUp; the matching KeyDown is swallowed by handled = true.
                        Key.Enter, Key.DirectionCenter, Key.NumPadEnter ->
                            { if (e.type == KeyEventType.KeyUp) { togglePlay(); showControls = true }; handled = true }
                        Key.DirectionLeft ->
                            { if (e.type == KeyEventType.KeyDown) { seekStep(-1, false); showControls = true }; handled = true }
                        Key.DirectionRight ->
                            { if (e.type == KeyEventType.KeyDown) { seekStep(1, false); showControls = true }; handled = true }
                        // Up and Down only reveal the controls; the focus effect then moves focus
                        // to the SeekBar.
                        Key.DirectionUp, Key.DirectionDown ->
                            { if (e.type == KeyEventType.KeyDown) { showControls = true }; handled = true }
                        else -> handled = false
                    }
                }
                handled
            }
            .onFocusChanged { rootFocused = it.hasFocus }
            .focusRequester(keyFocus)
            .focusable()
            // Cift dokunma: sol/sag yarida geri/ileri sar; tek dokunma: kontrolleri ac/kapat
            .pointerInput(Unit) {
                // Because onDoubleTap is set, onTap fires only after the double-tap timeout
                // passes. size.width is the Box width in pixels, so a double tap on the left half
                // seeks back.
                detectTapGestures(
                    onDoubleTap = { tap ->
                        val left = tap.x < size.width / 2
                        seekStep(if (left) -1 else 1, false)
                        showControls = true
                    },
                    onTap = {
                        showControls = !showControls
                        lastInteract = System.currentTimeMillis()
                    }
                )
            }
    ) {
        AndroidView(
            factory = {
                PlayerView(it).apply {
                    // PlayerView's own controller and buffering indicator are turned off; the
                    // Compose overlay and CircularProgressIndicator take their place. isFocusable
                    // false keeps D-pad focus inside the Compose tree.
                    this.player = player
                    useController = false
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    isFocusable = false
                    defaultFocusHighlightEnabled = false
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { it.player = player }
        )

        // The spinner is hidden while the error panel is shown.
        if (loading && !hasError) {
            CircularProgressIndicator(
                Modifier.align(Alignment.Center).size(46.dp),
                color = Neon,
            )
        }

        if (hasError) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.play_error_vod), color = Color.White, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
                // Retries the same item from the last polled position instead of reloading it from
                // the start.
                Box(
                    Modifier
                        .tvClick(CircleShape) { retryHere() }
                        .background(Color.White.copy(alpha = 0.20f), CircleShape)
                        .padding(horizontal = 22.dp, vertical = 10.dp)
                ) { Text(stringResource(R.string.retry), color = Color.White) }
            }
        }

        // Bildirim / atlama sonucu
        toast?.let {
            Box(
                Modifier.align(Alignment.TopCenter).padding(top = 28.dp)
                    .clip(CircleShape).background(Color.Black.copy(alpha = 0.65f))
                    .padding(horizontal = 20.dp, vertical = 8.dp)
            ) { Text(it, color = Color.White, fontSize = 14.sp) }
        }

        // Toggling showControls also triggers the focus effect, which moves focus between the
        // SeekBar and the root Box.
        AnimatedVisibility(
            visible = showControls,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Box(Modifier.fillMaxSize()) {
                // Dark gradients sit under the top and bottom controls, 120 dp and 220 dp tall.
                Box(Modifier.fillMaxWidth().height(120.dp)
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.65f), Color.Transparent)))
                )
                Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(220.dp)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.80f))))
                )

                Box(modifier = Modifier.align(Alignment.TopStart).padding(16.dp).safeDrawingPadding()) {
                    CtrlBtn(Icons.AutoMirrored.Rounded.ArrowBack, 46.dp, false, onBack)
                }

                Column(
                    Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                        .safeDrawingPadding()
                        .padding(horizontal = 28.dp, vertical = 18.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Seek bar steps pass silent = true, so a held arrow always moves 10 s
                    // whatever the streak. A tap at fraction f targets duration times f, so 0.25
                    // of 3,600,000 ms gives 900,000 ms, applied through the same delayed
                    // seekTarget.
                    SeekBar(shownPos, duration, buffered, playFocus,
                        onSeekStep = { seekStep(it, true) },
                        onTogglePlay = { togglePlay() },
                        onFraction = { f ->
                            if (duration > 0) {
                                seekTarget = (duration * f).toLong().coerceIn(0, duration)
                                lastInteract = System.currentTimeMillis()
                            }
                        })
                    Row(Modifier.fillMaxWidth().padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            "${fmtTime(shownPos)}  /  ${fmtTime(duration)}",
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        // Previous and next buttons exist only for lists of more than one item,
                        // and do nothing at either end.
                        if (items.size > 1) {
                            CtrlBtn(Icons.Rounded.SkipPrevious, 52.dp, false) { if (index > 0) loadItem(index - 1) }
                            Spacer(Modifier.width(14.dp))
                        }
                        CtrlBtn(Icons.Rounded.Replay10, 52.dp, false) {
                            seekStep(-1, false)
                        }
                        Spacer(Modifier.width(14.dp))
                        CtrlBtn(
                            if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                            64.dp, true
                        ) { togglePlay() }
                        Spacer(Modifier.width(14.dp))
                        CtrlBtn(Icons.Rounded.Forward10, 52.dp, false) {
                            seekStep(1, false)
                        }
                        if (items.size > 1) {
                            Spacer(Modifier.width(14.dp))
                            CtrlBtn(Icons.Rounded.SkipNext, 52.dp, false) { if (index < items.lastIndex) loadItem(index + 1) }
                        }
                        Spacer(Modifier.width(34.dp))
                        // While showSettings is true, auto-hide, key handling and the focus
                        // recovery loop stand aside until the dialog's callback clears it.
                        CtrlBtn(Icons.Rounded.Settings, 52.dp, false) { showSettings = true }
                    }
                }
            }
        }
    }

    if (showSettings) {
        // Gets the player and the Tracks last reported by onTracksChanged; its callback closes the
        // dialog.
        VodSettingsDialog(player, tracks) { showSettings = false }
    }
}

/** Ilerleme cubugu: dokunulan konuma atlar, sol/sag tuslariyla ivmeli sarar, tiklamada oynat/durdur. */
@Composable
fun SeekBar(
    position: Long,
    duration: Long,
    buffered: Long,
    focusRequester: FocusRequester,
    onSeekStep: (Int) -> Unit,
    onTogglePlay: () -> Unit,
    onFraction: (Float) -> Unit,
) {
    // True while the bar or a child has focus. It widens the padding, colours the played line and
    // thumb, and gates the key handler.
    var focused by remember { mutableStateOf(false) }
    // Fractions are clamped to 0..1 and fall back to 0 while duration is 0 or less.
    val frac: Float = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
    val bfrac = if (duration > 0) (buffered.toFloat() / duration).coerceIn(0f, 1f) else 0f
    // Width of the tap area in pixels, kept at least 1 so the tap handler never divides by zero.
    var trackW by remember { mutableFloatStateOf(1f) }
    var heldKey by remember { mutableStateOf(0) }   // hangi ok tusu basili (1=sag, -1=sol, 0=yok)
    // Counts repeats fired during the current hold; KeyUp uses it to tell a short press from a
    // hold.
    var heldSteps by remember { mutableIntStateOf(0) }
    // Ok tusu basili tutuldukca sarma tekrarlanir ve giderek hizlanir.
    LaunchedEffect(heldKey) {
        // Keyed on heldKey, so a release, which sets it back to 0, cancels the loop. Steps fire at
        // 520, 1040, 1380, 1720, 2060 and 2400 ms, then every 180 ms. A release before 520 ms
        // therefore gets its single step from KeyUp instead.
        if (heldKey == 0) return@LaunchedEffect
        var n = 0
        while (true) {
            delay(when { n < 2 -> 520L; n < 6 -> 340L; else -> 180L })
            onSeekStep(if (heldKey > 0) 1 else -1)
            heldSteps++
            n++
        }
    }
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 28.dp, vertical = if (focused) 6.dp else 2.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.hasFocus }
            .onPreviewKeyEvent { e ->
                if (!focused) return@onPreviewKeyEvent false
                when (e.key) {
                    Key.DirectionLeft, Key.DirectionRight -> {
                        when (e.type) {
                            KeyEventType.KeyDown -> {
                                // Key auto-repeat sends more KeyDowns while the key is held; only
                                // the first one starts a hold, so the repeat timing is not reset.
                                if (heldKey == 0) {
                                    heldKey = if (e.key == Key.DirectionRight) 1 else -1
                                    heldSteps = 0
                                }
                            }
                            KeyEventType.KeyUp -> {
                                // Kisa basista tek adim
                                if (heldKey != 0) {
                                    // A press released before any repeat fired still moves one
                                    // step.
                                    if (heldSteps <= 0) onSeekStep(heldKey)
                                }
                                heldKey = 0
                            }
                        }
                        // Left and Right are always consumed while the bar has focus, so focus
                        // cannot move sideways off the bar.
                        true
                    }
                    else -> false
                }
            }
            .tvClick(CircleShape) { focusRequester.requestFocus(); onTogglePlay() }
            .background(
                if (focused)
                    Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.60f), Color.Transparent))
                else
                    Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent))
            )
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .onSizeChanged { trackW = it.width.toFloat().coerceAtLeast(1f) }
            .pointerInput(duration) {
                // Keyed on duration so the handler sees the current value. It comes after both
                // paddings and onSizeChanged, so off.x and trackW measure the same inner area and
                // their ratio is the tapped fraction.
                detectTapGestures { off ->
                    focusRequester.requestFocus()
                    if (duration > 0) onFraction((off.x / trackW).coerceIn(0f, 1f))
                }
            }
    ) {
        Canvas(Modifier.fillMaxWidth().height(26.dp)) {
            val cy = size.height / 2f
            val r = 2.dp.toPx()
            val wShown = size.width * frac
            // track
            drawLine(Color.White.copy(alpha = 0.25f), Offset(0f, cy), Offset(size.width, cy), strokeWidth = r * 2, cap = androidx.compose.ui.graphics.StrokeCap.Round)
            // buffered
            drawLine(Color.White.copy(alpha = 0.40f), Offset(0f, cy), Offset(size.width * bfrac, cy), strokeWidth = r * 2, cap = androidx.compose.ui.graphics.StrokeCap.Round)
            // played (accent neon)
            val color = if (focused) Neon else Color.White
            // The played line and thumb are neon while focused and white otherwise, drawn over the
            // dimmer full track and buffered line.
            drawLine(color, Offset(0f, cy), Offset(wShown, cy), strokeWidth = r * 2, cap = androidx.compose.ui.graphics.StrokeCap.Round)
            // thumb — odaklanınca biraz buyur
            val tr = (if (focused) 8.dp else 6.dp).toPx()
            // The thumb centre is clamped so the whole circle stays inside the canvas: at frac 0
            // it sits tr from the left edge instead of at 0.
            val cx = (wShown).coerceIn(tr, size.width - tr)
            drawCircle(color, radius = tr, center = Offset(cx, cy))
        }
    }
}

/*
 * Drives a Media3 ExoPlayer through a list of PlayItems, keeping playback state in Compose state
 * objects that the caller owns and passes in. loadItem starts an item, resuming from the position
 * Store holds for its URL. The player listener moves on to the next item when one ends, and sets
 * isEnded after the last item. seekStep gathers repeated presses into a pending target position
 * instead of seeking the player. The disposable effects register the listener and a lifecycle
 * observer, and put the activity into landscape, keep-screen-on, bars-hidden mode; on dispose they
 * undo all of it and save the current position to Store.
 */

/**
 * Resets the per-item state before switching, so the previous item's duration, seek target or
 * ended flag does not carry over. resume only changes the title, and only when no saved position
 * is used.
 */
internal fun loadItem(
    store: Store,
    items: List<PlayItem>,
    player: ExoPlayer,
    resumePrompt: String,
    nowPlaying: String,
    currentIndex: MutableIntState,
    isEnded: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    pendingSeek: MutableState<Long?>,
    resumePosition: MutableLongState,
    duration: MutableLongState,
    titleText: MutableState<String?>,
    index: Int,
    resume: Boolean = false
) {
    currentIndex.intValue = index
    isEnded.value = false
    isLoading.value = true
    pendingSeek.value = null
    resumePosition.longValue = 0L
    duration.longValue = 0L

    val resumeIt = store.pos(items[index].url)

    // Only resume from the saved position once past the first 15 seconds
    if (resumeIt > 15_000L) {
        // The saved start position is passed to setMediaItem, so playback begins there after
        // prepare without a separate seek. resumePrompt is used as a format string that receives
        // the formatted time.
        player.setMediaItem(MediaItem.fromUri(items[index].url), resumeIt)

        titleText.value = String.format(resumePrompt, fmtTime(resumeIt))
    } else {
        player.setMediaItem(MediaItem.fromUri(items[index].url))
        if (resume) titleText.value = "${nowPlaying}: ${items[index].title}"
    }

    // After prepare, the listener's buffering and ready callbacks update isLoading and duration.
    // playWhenReady starts playback as soon as the item is ready.
    player.prepare()
    player.playWhenReady = true
}

private fun retryHere(
    player: ExoPlayer,
    items: List<PlayItem>,
    resumePosition: MutableLongState,
    isEnded: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    currentIndex: MutableIntState
) {
    // Reloads the current item from resumePosition, not from the player's live position. isEnded
    // is cleared so the item no longer shows as finished.
    val position = resumePosition.longValue
    isEnded.value = false
    isLoading.value = true
    player.setMediaItem(MediaItem.fromUri(items[currentIndex.intValue].url), position)
    player.prepare()
    player.playWhenReady = true
}

private fun togglePlay(player: ExoPlayer) {
    if (player.isPlaying) player.pause() else player.play()
}

// Presses less than 700 ms apart grow the step along the table
private fun seekStep(
    memo: SeekMemo,
    player: ExoPlayer,
    pendingSeek: MutableState<Long?>,
    duration: MutableLongState,
    lastSeekTime: MutableLongState,
    direction: Int,
    fine: Boolean
) {
    // Wall-clock time measures the gap between presses for the streak.
    val now = System.currentTimeMillis()
    memo.streak = if (now - memo.last < 700L) memo.streak + 1 else 0
    memo.last = now

    // Example with coarse steps: presses at 0, 500 and 900 ms give streaks 0, 1 and 2, so steps of
    // 10, 10 and 20 seconds. From 60 s with no pending seek, the target becomes 70 s, then 80 s,
    // then 100 s.
    val steps = if (fine) intArrayOf(1, 1, 2, 3, 5, 10, 15, 30, 60) else intArrayOf(10, 10, 20, 30, 60, 120, 300)
    val s = steps[minOf(memo.streak, steps.size - 1)]
    // The base is the pending target when one exists, otherwise the live position, so repeated
    // presses add up. While duration is still 0 (unknown), only the lower bound of 0 applies.
    pendingSeek.value = ((pendingSeek.value ?: player.currentPosition) + direction * s * 1000L)
        .coerceIn(0L, if (duration.longValue > 0L) duration.longValue else Long.MAX_VALUE)

    lastSeekTime.longValue = now
}

internal fun DisposableEffectScope.playerListenerEffect(
    player: ExoPlayer,
    store: Store,
    items: List<PlayItem>,
    isReady: MutableState<Boolean>,
    currentIndex: MutableIntState,
    resumePrompt: String,
    nowPlaying: String,
    isEnded: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    resumePosition: MutableLongState,
    duration: MutableLongState,
    pendingSeek: MutableState<Long?>,
    titleText: MutableState<String?>,
    tracks: MutableState<Tracks?>
): DisposableEffectResult {
    val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // isLoading is true only while buffering; the ready, ended and idle states all clear
            // it.
            isLoading.value = state == Player.STATE_BUFFERING
            if (state == Player.STATE_READY) {
                isReady.value = true
                val dur = player.duration
                // When the duration is TIME_UNSET, the value stays at the 0 that loadItem set,
                // which leaves the seek clamp open.
                if (dur != C.TIME_UNSET) duration.longValue = dur
            } else if (state == Player.STATE_ENDED) {
                val next = currentIndex.intValue + 1
                // Auto-advance passes resume=true, so the next item's title shows nowPlaying
                // unless a saved position takes over.
                if (next < items.size) {
                    loadItem(
                        store, items, player, resumePrompt, nowPlaying, currentIndex, isEnded, isLoading,
                        pendingSeek, resumePosition, duration, titleText, next, true
                    )
                } else {
                    isEnded.value = true
                }
            }
        }

        // Only clears the loading flag; nothing is reloaded here, while retryHere can reload the
        // current item.
        override fun onPlayerError(error: PlaybackException) { isLoading.value = false }

        override fun onTracksChanged(t: Tracks) { tracks.value = t }
    }
    player.addListener(listener)
    // Removing the listener on dispose stops it from writing into state objects after the
    // composition is gone.
    return onDispose { player.removeListener(listener) }
}

private fun DisposableEffectScope.lifecycleEffect(lifecycle: Lifecycle, player: ExoPlayer): DisposableEffectResult {
    // Only ON_PAUSE is handled; playback is not restarted on resume.
    val obs = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_PAUSE) player.pause() }
    lifecycle.addObserver(obs)
    return onDispose { lifecycle.removeObserver(obs) }
}

internal fun DisposableEffectScope.activityEffect(
    activity: Activity?,
    view: View,
    player: ExoPlayer,
    store: Store,
    items: List<PlayItem>,
    currentIndex: MutableIntState
): DisposableEffectResult {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    activity?.let { a -> a.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

    activity?.let { a ->
        WindowCompat.getInsetsController(a.window, view).hide(WindowInsetsCompat.Type.systemBars())
    }

    return onDispose {
        // Dispose always sets portrait orientation, whatever the orientation was before the
        // effect.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        activity?.let { a ->
            WindowCompat.getInsetsController(a.window, view).show(WindowInsetsCompat.Type.systemBars())
        }

        // Save the current position when leaving the player
        val idx = currentIndex.intValue
        // The position is saved only when it is positive, keyed by the item's URL, which loadItem
        // reads back through store.pos.
        if (idx >= 0 && player.currentPosition > 0) {
            store.savePos(items[idx].url, player.currentPosition)
        }
    }
}

@Composable
private fun CtrlBtn(icon: ImageVector, size: Dp, big: Boolean = false, onClick: () -> Unit) {
    // A big button gets a brighter circular backdrop (0.28 alpha against 0.14), and the icon fills
    // 55% of the button size.
    Box(
        modifier = Modifier.size(size)
            .tvClick(CircleShape) { onClick() }
            .background(Color.White.copy(alpha = if (big) 0.28f else 0.14f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, null, modifier = Modifier.size(size * 0.55f), tint = Color.White)
    }
}

/*
 * Builds a settings dialog for an ExoPlayer with Quality, Speed, Audio and Subtitles tabs, plus
 * small state accessors for a seek bar. On each composition the dialog reads the player's current
 * tracks and counts the supported video tracks. It then builds the option list for the chosen tab
 * and hands it to the dialog content along with a callback that switches tabs. Picking an option
 * changes the player and increments the rev counter, which composition reads, so the lists are
 * rebuilt with the new selection.
 */

private fun seekBarFocused(state: MutableState<Boolean>): Boolean = state.value

private fun setSeekBarFocused(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun seekBarWidth(state: MutableIntState): Int = state.intValue

// Horizontal offset of the thumb: the bar width scaled by the fraction, centred on the thumb.
private fun seekThumbOffset(
    fraction: Float,
    density: Density,
    width: MutableIntState,
    thumbSize: Dp,
    offsetScope: Density,
): IntOffset {
    // The thumb's centre lands at width times fraction, for example 300 * 0.5 - 20 / 2 = 140. At
    // fraction 0 the offset is negative. toInt truncates toward zero.
    val px = (seekBarWidth(width) * fraction - with(density) { thumbSize.toPx() } / 2f).toInt()
    return IntOffset(px, 0)
}

/** A readable name for a quality, audio track or subtitle language. */
private fun trackLabel(f: Format, index: Int, type: Int): String {
    // A non-blank label from the format always takes precedence over anything derived.
    if (!f.label.isNullOrBlank()) return f.label!!
    return when (type) {
        // A height of 720 gives "720p". When the height is unknown, the 1-based position is used
        // instead, so index 0 gives "#1".
        C.TRACK_TYPE_VIDEO -> if (f.height > 0) "${f.height}p" else "#${index + 1}"
        else -> f.language?.takeIf { it != "und" }
            ?.let { Locale(it).getDisplayLanguage() } ?: "#${index + 1}"
    }
}

@UnstableApi
@Composable
private fun VodSettingsDialog(player: ExoPlayer, tracks: Tracks, onDismiss: () -> Unit) {
    // 0 = Quality, 1 = Speed, 2 = Audio, 3 = Subtitles — opens on Quality.
    val tab = remember { mutableIntStateOf(0) }
    // Changing the player does not trigger recomposition by itself, so this counter is written
    // after each change.
    val rev = remember { mutableIntStateOf(0) } // bumps to re-read tracks/speed
    // Request focus shortly after the dialog opens.
    val firstFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        delay(150)
        // Any failure from requesting focus, for instance before the target is attached, is
        // swallowed.
        runCatching { firstFocus.requestFocus() }
    }
    val current = player.currentTracks
    // Reading the counter makes this recompose whenever an option changes.
    settingsRevision(rev)
    // Only supported tracks are counted, across all video groups. Groups with 3 and 1 supported
    // tracks give 4.
    val videoCount = current.groups
        .filter { it.type == C.TRACK_TYPE_VIDEO }
        .sumOf { g -> (0 until g.length).count { g.isTrackSupported(it) } }
    val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

    // Rebuild the option list for whichever tab is shown.
    val opts = when (tab.intValue) {
        // With one or no supported video track there is nothing to choose, so the Quality tab
        // shows no options.
        0 -> if (videoCount > 1) vodSettingsDialogOptions(
            current, player, rev, C.TRACK_TYPE_VIDEO, null, stringResource(R.string.auto),
        ) else emptyList()
        1 -> speeds.map { s ->
            Opt(if (s == 1f) "1x" else "${s}x", player.playbackParameters.speed == s) {
                // The counter is incremented after the speed is set, so the next composition marks
                // the new speed.
                player.setPlaybackSpeed(s); setSettingsRevision(rev, settingsRevision(rev) + 1)
            }
        }
        2 -> vodSettingsDialogOptions(current, player, rev, C.TRACK_TYPE_AUDIO, null, null)
        else -> vodSettingsDialogOptions(
            current, player, rev, C.TRACK_TYPE_TEXT, stringResource(R.string.off), null,
        )
    }

    val tabs = listOf(
        R.string.quality, R.string.speed, R.string.audio, R.string.subtitles,
    )
    Dialog(onDismissRequest = onDismiss) {
        // Use the ink colour as the content colour inside the dialog.
        androidx.compose.runtime.CompositionLocalProvider(
            androidx.compose.material3.LocalContentColor provides Ink,
        ) {
        VodSettingsContent(videoCount, opts, tabs, firstFocus, tab)
        }
    }
}

private fun settingsTab(state: MutableIntState): Int = state.intValue
private fun settingsRevision(state: MutableIntState): Int = state.intValue
/**
 * The builder starts from the player's current parameters. Changes take effect only once the built
 * parameters are set on the player.
 */
private fun trackSelectionBuilder(player: ExoPlayer): TrackSelectionParameters.Builder = player.trackSelectionParameters.buildUpon()
private fun setSettingsRevision(state: MutableIntState, value: Int) { state.intValue = value }

/**
 * The choices of one track type: "off" (offLabel, subtitles) or "auto" (autoLabel, quality) first,
 * then one option per supported track. Off disables the type, auto clears its overrides, a track
 * becomes the type's override; each bumps rev so the list is rebuilt with the new selection.
 */
private fun vodSettingsDialogOptions(
    tracks: Tracks, player: ExoPlayer, rev: MutableIntState, type: Int, offLabel: String?, autoLabel: String?,
): List<Opt> {
    val opts = mutableListOf<Opt>()
    // Off is marked while no track of the type plays; auto while the type has no override.
    if (offLabel != null) opts += Opt(offLabel, tracks.groups.none { it.type == type && it.isSelected }) {
        player.trackSelectionParameters = trackSelectionBuilder(player).setTrackTypeDisabled(type, true).build()
        setSettingsRevision(rev, settingsRevision(rev) + 1)
    }
    if (autoLabel != null) opts += Opt(autoLabel, player.trackSelectionParameters.overrides.keys.none { it.type == type }) {
        player.trackSelectionParameters = trackSelectionBuilder(player).clearOverridesOfType(type).build()
        setSettingsRevision(rev, settingsRevision(rev) + 1)
    }
    var n = 0
    tracks.groups.forEachIndexed { gi, g ->
        if (g.type == type) for (t in 0 until g.length) if (g.isTrackSupported(t)) {
            opts += Opt(trackLabel(g.getTrackFormat(t), n++, type), g.isTrackSelected(t), SelectTrackAction(player, gi, g, t, rev))
        }
    }
    return opts
}

/** Plays track trackIndex of group (the index-th group of the player's tracks) and bumps rev. */
internal fun selectTrack(player: ExoPlayer, index: Int, group: Tracks.Group, trackIndex: Int, state: MutableIntState) {
    player.trackSelectionParameters = trackSelectionBuilder(player).setTrackTypeDisabled(group.type, false)
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex)).build()
    setSettingsRevision(state, settingsRevision(state) + 1)
}
