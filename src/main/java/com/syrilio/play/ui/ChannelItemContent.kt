/*
 * Builds one row of the live TV channel list from the channel at a given index and wires the row's
 * gestures to state shared with the rest of the screen. The instance holds the list, the favourite
 * and unlock sets and many MutableState holders. invoke reads some of these holders to set the
 * row's flags and passes lambdas that write back to them. A click goes to pickChannel with the full
 * playback state, a long press puts the channel into menuForState, and move gestures go to
 * stepMove and finishMove with the working order.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.syrilio.play.data.Channel
import com.syrilio.play.data.Store

/** Canlı TV kanal listesinde tek bir satırın içeriği. */
internal class ChannelItemContent(
    private val items: List<Channel>,
    private val favs: Set<String>,
    private val unlocked: MutableSet<String>,
    private val wide: Boolean,
    private val store: Store,
    private val liveState: LiveState,
    private val player: ExoPlayer,
    private val selectedState: MutableState<Channel?>,
    private val lockedState: MutableState<Set<String>>,
    private val movingState: MutableState<String?>,
    private val menuForState: MutableState<Channel?>,
    private val fullscreenState: MutableState<Boolean>,
    private val panelOpenState: MutableState<Boolean>,
    private val prevIdState: MutableState<String?>,
    private val showInfoState: MutableState<Boolean>,
    private val failedState: MutableState<Boolean>,
    private val bufferingState: MutableState<Boolean>,
    private val pinReqState: MutableState<PinReq?>,
    private val workingState: MutableState<List<String>?>,
    private val categoryState: MutableState<String>,
    private val orderTickState: MutableIntState,
) {
    /**
     * As an operator, invoke lets a caller use the instance like a composable, as content(scope,
     * index) inside a lazy list. The index must be inside items, because items[index] throws
     * IndexOutOfBoundsException otherwise.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val ch = items[index]
        // Favourite keys carry an "L:" prefix, so channel "42" is a favourite only when favs holds
        // "L:42". Selection compares ids, not instances. The displayed number is one-based, so
        // index 0 shows as 1. Each lambda captures ch, so every row acts on its own channel.
        ChannelRow(
                ch = ch,
                active = ch.id == selectedState.value?.id,
                isFav = "L:${ch.id}" in favs,
                isLocked = ch.id in lockedState.value,
                reordering = movingState.value == ch.id,
                onLongPress = { menuForState.value = ch },
                onClick = {
                    pickChannel(
                            wide,
                            fullscreenState,
                            selectedState,
                            panelOpenState,
                            store,
                            liveState,
                            prevIdState,
                            showInfoState,
                            failedState,
                            bufferingState,
                            player,
                            unlocked,
                            lockedState,
                            pinReqState,
                            ch,
                    )
                },
                onMove = { stepMove(workingState, movingState, it) },
                onConfirmReorder = {
                    finishMove(
                            workingState,
                            store,
                            categoryState,
                            orderTickState,
                            movingState,
                    )
                },
                number = index + 1,
        )
    }
}
