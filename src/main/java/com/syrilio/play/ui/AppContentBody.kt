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

import com.syrilio.play.BuildConfig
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
        // favs.component1() reads the current set and favs::value::set writes it back, so every
        // screen updates the same favourites state. Play is wrapped in key(current, reload), so a
        // new entry or a bump of reload throws away its remembered state and starts it fresh.
        // Home's onExit sets load to Off and booting to true.
        when (current) {
            is Screen.Home -> HomeScreen(HomeScreenArgs(store, recreate, vodPosters, seriesPosters, presets.component1(), presets::value::set, profile.component1(), stack, favs.component1(), favs::value::set, onExit = { load.value = Load.Off; booting.value = true }))
            is Screen.Live -> LiveScreen(store, reload.intValue, stack, favs.component1(), favs::value::set)
            is Screen.Browse -> BrowseScreen(current, store, big, favs.component1(), stack, favs::value::set)
            is Screen.Play -> androidx.compose.runtime.key(current, reload.intValue) { PlayScreen(current, store, stack, favs.component1(), favs::value::set) }
            is Screen.Settings -> SettingsScreen(store, big, bigText, accentIdx.intValue, accentIdx::intValue::set, reload.intValue, reload::intValue::set, stack, appVersion = BuildConfig.VERSION_NAME)
        }
    }
}
