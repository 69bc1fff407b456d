/*
 * Holds every argument of one channel row, including its callbacks, row number and the changed and
 * defaults flags. Invoking it replays nothing (see invoke).
 */
package com.syrilio.play.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.syrilio.play.data.Channel

class ChannelRowRestart(
    val channel: Channel,
    val selected: Boolean,
    val focused: Boolean,
    val locked: Boolean,
    val moving: Boolean,
    val focusRequester: FocusRequester,
    val onMenu: Function0<*>,
    val onPick: Function0<*>,
    val onStep: Function1<*, *>,
    val onFinish: Function0<*>,
    val number: Int,
    val onFocus: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    // Called by Compose with the composer and change flags.
    override fun invoke(composer: Composer, force: Int) {
        // channelRowRestart exists nowhere: ChannelRow is a composable, whose restart the Compose
        // compiler generates itself, and nothing constructs this holder, so nothing is replayed.
    }
}
