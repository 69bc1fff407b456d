/*
 * Holds every argument of the channel list; invoking it replays nothing (see invoke). These are the
 * category and query with their callbacks, the channels, selected and previous ids, and the locked
 * and unlocked sets. They also include the moving id, list and focus state, order tick, visible
 * window, fullscreen flag and row callbacks. The three changed values pass through untouched.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class ChannelListRestart(
    val modifier: Modifier,
    val wide: Boolean,
    val categories: List<*>,
    val cat: String,
    val onCat: Function1<*, *>,
    val query: String,
    val onQuery: Function1<*, *>,
    val channels: List<*>,
    val selectedId: String,
    val prevId: String,
    val locked: Set<*>,
    val unlocked: Set<*>,
    val moving: String,
    val listState: LazyListState,
    val focusRequester: FocusRequester,
    val orderTick: Int,
    val onPick: Function1<*, *>,
    val onMenu: Function1<*, *>,
    val onStep: Function1<*, *>,
    val onFinish: Function0<*>,
    val onClose: Function0<*>,
    val startIndex: Int,
    val visibleCount: Int,
    val onFocus: Function1<*, *>,
    val fullscreen: Boolean,
    val onLock: Function1<*, *>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
) : Function2<Composer, Int, Unit> {
    // Called by Compose with the composer and change flags.
    override fun invoke(composer: Composer, force: Int) {
        // channelListRestart exists nowhere (the live panel is LivePanel, and Compose generates
        // restarts itself), and nothing constructs this holder, so nothing is replayed.
    }
}
