/*
 * Binds one channel to the long-press callback, giving a no-argument action that calls onLong with
 * it.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Channel

private class ChannelLongClick(
    private val onLong: (Channel) -> Unit,
    private val ch: Channel,
) : () -> Unit {
    override fun invoke() = onLong(ch)
    }
