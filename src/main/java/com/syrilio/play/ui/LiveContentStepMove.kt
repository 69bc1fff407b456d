/*
 * Forwards each step value it receives, with the working order and moving id, to stepMove.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState

internal class LiveContentStepMove(
    val working: MutableState<List<String>?>,
    val moving: MutableState<String?>,
) : Function1<Int, Unit> {
    override fun invoke(i: Int) {
        stepMove(working, moving, i)
    }
}
