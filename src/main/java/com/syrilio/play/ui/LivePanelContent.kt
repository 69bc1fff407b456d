/*
 * Feeds the live TV side panel with values read from shared MutableState holders and gives it
 * callbacks that write back to them. Reading .value inside invoke makes the composition recompose
 * when those holders change. The select, move and playlist-position callbacks go to pickChannel,
 * stepMove, finishMove and moveDigit. They pass the same holders that the channel rows use, so the
 * panel and the rows edit one shared selection and ordering. Back handling depends on
 * fullscreenState.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Category
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

/** Canlı TV yan panelinin içeriği; ekran durumlarını LivePanel'e bağlar. */
internal class LivePanelContent(
    private val categories: List<Category>,
    private val channels: List<Channel>,
    private val favs: Set<String>,
    private val panelFocus: FocusRequester,
    private val unlocked: MutableSet<String>,
    private val wide: Boolean,
    private val store: Store,
    private val liveState: LiveState,
    private val player: ExoPlayer,
    private val onExit: () -> Unit,
    private val categoryState: MutableState<String>,
    private val queryState: MutableState<String>,
    private val movingState: MutableState<String?>,
    private val selectedState: MutableState<Channel?>,
    private val lockedState: MutableState<Set<String>>,
    private val menuForState: MutableState<Channel?>,
    private val fullscreenState: MutableState<Boolean>,
    private val panelOpenState: MutableState<Boolean>,
    private val prevIdState: MutableState<String?>,
    private val showInfoState: MutableState<Boolean>,
    private val failedState: MutableState<Boolean>,
    private val bufferingState: MutableState<Boolean>,
    private val pinReqState: MutableState<PinReq?>,
    private val workingState: MutableState<List<String>?>,
    private val orderTickState: MutableIntState,
    private val posBufState: MutableState<String>,
    private val searchEditingState: MutableState<Boolean>,
) {
    /**
     * As an operator, invoke lets a caller use the instance as content(modifier, visible).
     */
    @Composable
    operator fun invoke(modifier: Modifier, visible: Boolean) {
        // selectedChannelId prefers the moving channel's id, so during a move the highlight follows the
        // channel being moved, and it falls back to the selected channel otherwise. movePosition is
        // the one-based position of the moving id in the working order. With working order [a, b,
        // c] and b moving, it is 2. With no working order it is 0, and indexOf's -1 for an absent
        // id also becomes 0.
        LivePanel(
                modifier = modifier,
                categories = categories,
                selectedCategory = categoryState.value,
                onCategorySelected = { categoryState.value = it ?: "" },
                query = queryState.value,
                onQueryChange = { queryState.value = it },
                channels = channels,
                selectedChannelId = movingState.value ?: selectedState.value?.id,
                lastChannelId = selectedState.value?.id,
                favoriteIds = favs,
                hiddenIds = lockedState.value,
                moving = movingState.value,
                state = listStateHolder ?: rememberLazyListState(),
                rowRequester = panelFocus,
                light = visible,
                marker = categories.size,
                onChannelLongClick = { menuForState.value = it },
                onChannelClick = {
                    pickChannel(wide, fullscreenState, selectedState, panelOpenState, store, liveState, prevIdState, showInfoState, failedState, bufferingState, player, unlocked, lockedState, pinReqState, it)
                },
                onMoveStep = { stepMove(workingState, movingState, it) },
                onMoveDone = { finishMove(workingState, store, categoryState, orderTickState, movingState) },
                // Tam ekranda geri tuşu yalnızca paneli kapatır, değilse ekrandan çıkar.
                onBack = { if (fullscreenState.value) panelOpenState.value = false else onExit() },
                movePosition = workingState.value?.indexOf(movingState.value)?.plus(1) ?: 0,
                moveTotal = channels.size,
                onMoveDigit = { moveDigit(workingState, movingState, posBufState, it) },
                searchEnabled = searchEditingState.value,
                onSearchEnabledChange = { searchEditingState.value = it },
        )
    }
}
