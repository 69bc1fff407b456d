/*
 * Binds one channel to the pick callback, giving a no-argument action that calls onPick with it.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Channel

private class ChannelPick(
    private val onPick: (Channel) -> Unit,
    private val ch: Channel,
) : () -> Unit {
    override fun invoke() = onPick(ch)
    }
