/*
 * Maps the current navigation entry to its screen and passes each screen only the shared state it
 * uses. AppContent hands one instance to AnimatedContent, which calls invoke for both the entering
 * and the exiting screen while a transition runs.
 */
package com.syrilio.play.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store

internal class AppContentBody(
    private val store: Store,
    private val recreate: () -> Unit,
    private val vodPosters: List<PosterItem>,
    private val seriesPosters: List<PosterItem>,
    private val presets: MutableState<List<Preset>>,
    private val profile: MutableState<Profile?>,
    private val stack: SnapshotStateList<Screen>,
    private val favs: MutableState<Set<String>>,
    private val load: MutableState<Load>,
    private val booting: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val big: MutableState<Boolean>,
    private val accentIdx: MutableIntState,
    private val bigText: MutableState<Boolean>
) : @Composable (AnimatedContentScope, Screen) -> Unit {
    @Composable
    override fun invoke(it: AnimatedContentScope, current: Screen) {
        // AppScreenContent draws every Screen from the same shared state holders.
        AppScreenContent(store, recreate, vodPosters, seriesPosters, presets, profile, stack, favs, load, booting, reload, big,
            accentIdx, bigText)(it, current)
    }
}
