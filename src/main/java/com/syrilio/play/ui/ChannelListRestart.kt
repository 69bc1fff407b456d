/*
 * Holds every argument of the channel list and replays them into channelListRestart on each
 * invocation, along with the composer and force value it is given. These arguments are the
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
        // The order must match channelListRestart exactly, because adjacent parameters share types
        // (String, Function1, Int) and a swap would still compile.
        channelListRestart(
            modifier, wide, categories, cat, onCat, query, onQuery, channels, selectedId, prevId, locked,
            unlocked, moving, listState, focusRequester, orderTick, onPick, onMenu, onStep, onFinish, onClose,
            startIndex, visibleCount, onFocus, fullscreen, onLock, changed, changed1, changed2, composer, force
        )
    }
}
