/*
 * Content of the splash AnimatedVisibility: it draws IntroSplash with the current accent index and a
 * setter for introDone.
 */
package com.syrilio.play.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SplashContent(
    private val introDone: MutableState<Boolean>,
    private val accentIdx: MutableIntState
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // accentIdx.intValue is read here, so changing the accent recomposes the splash while it
        // is shown.
        IntroSplash(introDone::value::set, accentIdx.intValue)
    }
}
