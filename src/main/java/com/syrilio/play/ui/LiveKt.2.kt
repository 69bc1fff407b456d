/*
 * Drives live TV channel browsing and playback for a Compose screen, with small accessors reading
 * or writing the MutableState holders the screen shares. listFor builds the filtered and ordered
 * channel list. pickChannel, zapChannel, applyZap, recallChannel and the start/restart helpers all
 * go through startChannel, which records history in Store, resets failure tracking and hands the
 * stream to ExoPlayer via loadChannel. Locked channels pass through withUnlock, which defers the
 * action into a PinReq callback. A separate move mode keeps a draft id order in moveOrderState,
 * edits it with stepMove and moveDigit, and saves it per category in finishMove.
 */
package com.syrilio.play.ui

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Catalog
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Epg
import com.syrilio.play.data.Store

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
private fun loadChannel(ui: LiveState, player: ExoPlayer, it: Channel) {
    // ui.hls picks the raw URL or its tsUrl form. startChannel refreshes the flag from
    // store.liveHls, while resumeLive reuses whatever value it already holds.
    player.setMediaItem(MediaItem.fromUri(if (ui.hls) it.url else tsUrl(it.url)))
    player.prepare(); player.playWhenReady = true
}

@OptIn(UnstableApi::class)
private fun startChannel(
    store: Store, ui: LiveState, currentChannel: MutableState<Channel?>, previousLiveId: MutableState<String?>,
    liveActive: MutableState<Boolean>, needsReload: MutableState<Boolean>, pendingPlay: MutableState<Boolean>,
    player: ExoPlayer, it: Channel,
) {
    // "Geri" (önceki kanal) için — yalnızca başka bir kanala geçerken; aynı kanala dönüş bunu bozmasın
    if (currentChannel.value?.id != null && currentChannel.value?.id != it.id)
        previousLiveId.value = currentChannel.value?.id
    // The previous id must be read above, before currentChannel is overwritten here.
    currentChannel.value = it
    store.lastLive = it.id
    store.pushRecent("L:${it.id}")
    // The playback flags are reset on every start so each channel begins with a zero failure count
    // and a fresh pending-play mark. That mark is seen by the listener built in playerEffect,
    // which receives the same pendingPlay state.
    liveActive.value = true; needsReload.value = false; pendingPlay.value = true; ui.fails = 0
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
private fun pickChannel(
    isPalette: Boolean, appStarted: MutableState<Boolean>, currentChannel: MutableState<Channel?>,
    restarting: MutableState<Boolean>, store: Store, ui: LiveState, previousLiveId: MutableState<String?>,
    liveActive: MutableState<Boolean>, needsReload: MutableState<Boolean>, pendingPlay: MutableState<Boolean>,
    player: ExoPlayer, unlocked: MutableSet<String>, locked: MutableState<Set<String>>,
    pinRequest: MutableState<PinReq?>, it: Channel,
) {
    withUnlock(unlocked, locked, pinRequest, it) {
        // In palette mode before start, picking the current channel only marks the app started,
        // with no reload. Once started, picking the same channel never restarts the stream.
        // Outside both cases the channel always starts and the app is marked started.
        if (isPalette && !appStarted.value) {
            if (currentChannel.value?.id == it.id) { appStarted.value = true; restarting.value = false }
            else startChannel(store, ui, currentChannel, previousLiveId, liveActive, needsReload, pendingPlay, player, it)
        } else if (appStarted.value) {
            if (currentChannel.value?.id != it.id) startChannel(store, ui, currentChannel, previousLiveId, liveActive, needsReload, pendingPlay, player, it)
            restarting.value = false
        } else { startChannel(store, ui, currentChannel, previousLiveId, liveActive, needsReload, pendingPlay, player, it); appStarted.value = true; restarting.value = false }
    }
}

@OptIn(UnstableApi::class)
private fun recallChannel(
    recallId: MutableState<String?>, channelIndex: Map<String, Channel>, store: Store, ui: LiveState,
    currentChannel: MutableState<Channel?>, liveActive: MutableState<Boolean>,
    needsReload: MutableState<Boolean>, pendingPlay: MutableState<Boolean>, player: ExoPlayer,
    unlocked: MutableSet<String>, locked: MutableState<Set<String>>, pinRequest: MutableState<PinReq?>,
) {
    // Returns silently when there is no recall id or the id is no longer in channelIndex.
    val id = recallId.value ?: return
    val it = channelIndex[id] ?: return
    withUnlock(unlocked, locked, pinRequest, it) {
        // recallId fills the previousLiveId slot, so startChannel overwrites it with the channel
        // being left, and repeated recalls toggle between two channels. With B playing and
        // recallId A, A starts and recallId becomes B.
        startChannel(store, ui, currentChannel, recallId, liveActive, needsReload, pendingPlay, player, it)
    }
}

@OptIn(UnstableApi::class)
private fun zapChannel(
    channels: List<Channel>, currentChannel: MutableState<Channel?>, unlocked: Set<String>,
    locked: MutableState<Set<String>>, store: Store, ui: LiveState, previousLiveId: MutableState<String?>,
    liveActive: MutableState<Boolean>, needsReload: MutableState<Boolean>, pendingPlay: MutableState<Boolean>,
    player: ExoPlayer, direction: Int,
) {
    // Also keeps the modulo below from dividing by zero.
    if (channels.isEmpty()) return
    var index = channels.indexOfFirst { it.id == currentChannel.value?.id }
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
            startChannel(store, ui, currentChannel, previousLiveId, liveActive, needsReload, pendingPlay, player, next)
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
    channels: List<Channel>, digitBufferState: MutableState<String>, isPalette: Boolean,
    appStarted: MutableState<Boolean>, currentChannel: MutableState<Channel?>,
    restarting: MutableState<Boolean>, store: Store, ui: LiveState, previousLiveId: MutableState<String?>,
    liveActive: MutableState<Boolean>, needsReload: MutableState<Boolean>, pendingPlay: MutableState<Boolean>, player: ExoPlayer,
    unlocked: MutableSet<String>, locked: MutableState<Set<String>>, pinRequest: MutableState<PinReq?>,
) {
    // The buffer holds a 1-based channel number, so "3" selects index 2. An empty or non-numeric
    // buffer gives null.
    val number = digitBufferState.value.toIntOrNull()?.minus(1)
    // The buffer is cleared before the range check, so an out-of-range entry is discarded as well.
    digitBufferState.value = ""
    if (number != null && number in channels.indices)
        // Going through pickChannel keeps the PIN check for locked channels.
        pickChannel(isPalette, appStarted, currentChannel, restarting, store, ui, previousLiveId,
            liveActive, needsReload, pendingPlay, player, unlocked, locked, pinRequest, channels[number])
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
    player: ExoPlayer, ui: LiveState, store: Store, currentChannel: MutableState<Channel?>,
    previousLiveId: MutableState<String?>, mainHandler: Handler, pendingPlay: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The listener gets the same ui, currentChannel, previousLiveId and pendingPlay holders that
    // startChannel writes, so both sides see each other's changes.
    val liveListener = PlayerListener(ui, store, currentChannel, previousLiveId, mainHandler, pendingPlay, player)
    player.addListener(liveListener)
    // The dispose result receives the handler, player and listener that were registered here.
    return PlayerDisposeEffect(mainHandler, player, liveListener)
}

@OptIn(UnstableApi::class)
private fun lifecycleEffect(
    owner: Lifecycle, player: ExoPlayer, isPalette: Boolean, currentChannel: MutableState<Channel?>,
    appStarted: MutableState<Boolean>, scope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE) player.pause()
        else if (event == Lifecycle.Event.ON_RESUME) {
            // Playback resumes only when a channel exists and the screen is either the palette or
            // already started.
            if (currentChannel.value != null && (isPalette || appStarted.value)) {
                // Jump back to the live edge and resume playback
                player.seekToDefaultPosition(); player.prepare(); player.play()
            }
        }
    }
    owner.addObserver(observer)
    return LifecycleDisposeEffect(owner, observer)
}

@OptIn(UnstableApi::class)
private fun resumeLive(
    ui: LiveState, needsReload: MutableState<Boolean>, currentChannel: MutableState<Channel?>,
    pendingPlay: MutableState<Boolean>, player: ExoPlayer,
) {
    // Reloads only when needsReload was set. It clears the flag and fail count first, then reloads
    // the current channel without touching lastLive, recents or previousLiveId, unlike
    // startChannel.
    if (needsReload.value) {
        ui.fails = 0; needsReload.value = false
        currentChannel.value?.let { pendingPlay.value = true; loadChannel(ui, player, it) }
    }
}

private fun stopOrFinish(
    isPalette: Boolean, player: ExoPlayer, movingIdState: MutableState<String?>,
    moveOrderState: MutableState<List<String>?>, store: Store, categoryState: MutableState<String>,
    moveRevisionState: MutableIntState, restartingState: MutableState<Boolean>,
    appStartedState: MutableState<Boolean>,
) {
    // Handles a stop in priority order: end move mode, saving the draft; otherwise clear a pending
    // restart; otherwise mark the app not started and, outside the palette, stop the player.
    if (movingIdState.value != null) {
        finishMove(moveOrderState, store, categoryState, moveRevisionState, movingIdState)
    } else if (restartingState.value) {
        restartingState.value = false
    } else {
        appStartedState.value = false
        if (!isPalette) player.stop()
    }
}

@OptIn(UnstableApi::class)
private fun startCurrentChannel(
    currentChannelState: MutableState<Channel?>, store: Store, ui: LiveState,
    previousLiveId: MutableState<String?>, liveActive: MutableState<Boolean>,
    needsReload: MutableState<Boolean>, pendingPlay: MutableState<Boolean>, player: ExoPlayer,
) {
    // Does nothing without a current channel. Re-running startChannel re-reads ui.hls from the
    // store and resets failures; previousLiveId stays unchanged because the id is the same.
    currentChannelState.value?.let {
        startChannel(store, ui, currentChannelState, previousLiveId, liveActive, needsReload, pendingPlay, player, it)
    }
}

@OptIn(UnstableApi::class)
private fun restartCurrentChannel(
    currentChannelState: MutableState<Channel?>, store: Store, ui: LiveState,
    previousLiveId: MutableState<String?>, liveActive: MutableState<Boolean>,
    needsReload: MutableState<Boolean>, pendingPlay: MutableState<Boolean>, player: ExoPlayer,
) {
    // Behaves exactly like startCurrentChannel: it does nothing without a current channel and
    // otherwise fully reloads it through startChannel.
    currentChannelState.value?.let {
        startChannel(store, ui, currentChannelState, previousLiveId, liveActive, needsReload, pendingPlay, player, it)
    }
}

private fun notifyChannel(onToast: (String) -> Unit, it: Channel) {
    // The toast text uses the same "L:" id prefix as favorites and recents.
    onToast("L:${it.id}")
}

private fun prepareMove(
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

private fun showMoveWithPin(
    needPin: Boolean, store: Store, it: Channel, pinInput: MutableState<String>,
    pinReqState: MutableState<PinReq?>,
) {
    // Three branches: when needPin is set, the list opens through a PinReq(true) callback; with no
    // stored PIN, through a PinReq(false) callback; otherwise it opens directly.
    if (needPin) pinReqState.value = PinReq(true) { showMoveList(store, it, pinInput) }
    else if (!store.hasPin()) pinReqState.value = PinReq(false) { showMoveList(store, it, pinInput) }
    else showMoveList(store, it, pinInput)
}
