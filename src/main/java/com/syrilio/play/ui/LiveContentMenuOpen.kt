/*
 * Remembers one channel and its menu state, and on invocation opens the menu for that channel.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Channel

internal class LiveContentMenuOpen(
    val channel: Channel,
    val menuFor: MutableState<Channel>,
) : Function0<Unit> {
    override fun invoke() {
        menuFor.value = channel
    }
}
