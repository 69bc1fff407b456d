/*
 * Renders one row of the live channel list: invoke takes the channel at index i, works out its
 * playing, favourite, locked and moving flags from the ids and sets it holds, and passes them with
 * wrapped callbacks to ChannelRow.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.syrilio.play.data.Channel

// Canlı kanal panelinde tek kanal satirinin icerigi.
class LivePanelItemContent(
    private val items: List<Channel>,
    private val targetIdx: Int,
    private val targetId: String?,
    private val list: List<Channel>,
    private val playingId: String?,
    private val favs: Set<String>,
    private val locked: Set<String>,
    private val moving: String?,
    private val rowReq: FocusRequester,
    private val onLong: (Channel) -> Unit,
    private val onPick: (Channel) -> Unit,
    private val onMoveStep: (Int) -> Unit,
    private val onMoveDone: () -> Unit,
    private val iconReq: FocusRequester,
) {
    @Composable
operator fun invoke(scope: LazyItemScope, i: Int) {
    val c = items[i]
    // With a negative targetIdx the row whose id equals the first channel in list gets rowReq;
    // otherwise only the row matching targetId does. For example, with targetIdx -1 and list
    // starting with channel "5", channel "5" is focusable.
    val focusHere = if (targetIdx >= 0) c.id == targetId else list.firstOrNull()?.id == c.id
    val isPlaying = c.id == playingId
    // Favourite keys carry an "L:" prefix, so channel "7" counts only if favs holds "L:7".
    val isFav = favs.contains("L:" + c.id)
    val isLocked = locked.contains(c.id)
    val isMoving = moving == c.id
    // The number is 1-based. The remember keys rebuild the click lambdas only when the callback or
    // channel changes.
    ChannelRow(
        ch = c,
        active = isPlaying,
        isFav = isFav,
        isLocked = isLocked,
        reordering = isMoving,
        if (focusHere) rowReq else null,
        onLongPress = remember(onLong, c) { { onLong(c) } },
        onClick = remember(onPick, c) { { onPick(c) } },
        onMove = onMoveStep,
        onConfirmReorder = onMoveDone,
        number = i + 1,
        // Satirin sol ikon seridine odak tasir.
        onRight = remember(scope) { { iconReq.requestFocus() } },
    )
}

}
