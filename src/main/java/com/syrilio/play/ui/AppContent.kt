/*
 * Builds the app's root screen from state owned by the caller, so reading any of those states
 * inside invoke recomposes this content when it changes. The navigation stack's last entry picks
 * the visible screen through AppContentBody, while update, exitHint and splash add overlays on top
 * of it. SplashContent hands IntroSplash a setter for introDone, and the navigation is composed only
 * while introDone is true.
 */
package com.syrilio.play.ui

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import com.syrilio.play.data.UpdateInfo

/**
 * Root content of `App`: background, bubbles, navigation, update prompt,
 * exit hint and splash, drawn in that order inside one Box.
 */
internal class AppContent(
    private val showBubbles: Boolean,
    private val stack: SnapshotStateList<Screen>,
    private val splash: Boolean,
    private val introDone: MutableState<Boolean>,
    private val store: Store,
    private val recreate: () -> Unit,
    private val vodPosters: List<PosterItem>,
    private val seriesPosters: List<PosterItem>,
    private val presets: MutableState<List<Preset>>,
    private val profile: MutableState<Profile?>,
    private val favs: MutableState<Set<String>>,
    private val load: MutableState<Load>,
    private val booting: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val big: MutableState<Boolean>,
    private val accentIdx: MutableIntState,
    private val bigText: MutableState<Boolean>,
    private val update: MutableState<UpdateInfo?>,
    private val appCtx: Context,
    private val exitHint: MutableState<Boolean>
) : @Composable () -> Unit {
    /**
     * stack, introDone, update and exitHint are read as snapshot state, so a change to any of them
     * recomposes this content. splash and showBubbles are plain constructor values, so they change
     * only when a new AppContent is built.
     */
    @Composable
    override fun invoke() {
        // Box paints its children in call order, so each later child covers the earlier ones, and
        // bg fills the area behind them all.
        Box(Modifier.fillMaxSize().background(Bg)) {
            if (showBubbles) Bubbles()
            // No screen is composed under the splash until introDone is set, so nothing from the
            // stack is drawn before then.
            if (introDone.value) {
                // stack.last() throws on an empty list, so the stack must always hold at least one
                // screen; the update check below needs the same. When the last entry changes, the
                // new screen fades in over 320 ms. It also slides in from one twelfth of its width
                // (90 px on a 1080 px container) and scales up from 97 %, while the old screen
                // fades out in 160 ms.
                AnimatedContent(targetState = stack.last(),
                    transitionSpec = {
                        (fadeIn(tween(320)) + slideInHorizontally(tween(320)) { it / 12 } +
                            scaleIn(tween(320), initialScale = .97f)).togetherWith(fadeOut(tween(160)))
                    },
                    label = "nav",
                    content = { AppContentBody(store, recreate, vodPosters, seriesPosters, presets, profile, stack,
                        favs, load, booting, reload, big, accentIdx, bigText)(this, it) })
            }
            // Update prompt, shown over everything; skipped on Live/Player so a stream is not
            // interrupted. A forced update has no dismiss button and cannot be dismissed.
            update.value?.let { u ->
                val onPlayer = stack.last() is Screen.Player || stack.last() is Screen.Live
                // The pending update stays in update.value while a Live or Player screen is on
                // top, so the dialog appears as soon as the user leaves that screen.
                if (!onPlayer) {
                    // onDismissRequest clears update only for a non-forced update. The confirm
                    // button opens the link and clears update likewise, so a forced update's
                    // dialog stays up after it is pressed.
                    AlertDialog(
                        onDismissRequest = { if (!u.force) update.value = null },
                        confirmButton = { UpdateButton(appCtx, u, update)() },
                        dismissButton = if (u.force) null else { { LaterButton(update)() } },
                        title = @androidx.compose.runtime.Composable {
                            // The title is fixed Turkish text in Ink with the theme's titleLarge
                            // style.
                            androidx.compose.material3.Text("Yeni güncellemeler mevcut", color = Ink, style = androidx.compose.material3.MaterialTheme.typography.titleLarge)
                        },
                        text = { UpdateDialogText(u)() }
                    )
                }
            }
            // Exit hint, pinned to the bottom center while exitHint is set.
            androidx.compose.animation.AnimatedVisibility(
                visible = exitHint.value,
                enter = androidx.compose.animation.fadeIn(),
                exit = androidx.compose.animation.fadeOut(),
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp)
            ) {
                // The hint is a pill of 80 % opaque black with 8 dp rounded corners and padding
                // around its text. It fades in and out with the default fades as exitHint flips.
                Box(
                    Modifier.background(androidx.compose.ui.graphics.Color.Black.copy(alpha = .8f), androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                        .padding(horizontal = 18.dp, vertical = 10.dp)
                ) { androidx.compose.material3.Text("Çıkmak için geri'ye tekrar basın", color = androidx.compose.ui.graphics.Color.White) }
            }
            // Splash is drawn last so it covers the nav.
            AnimatedVisibility(visible = splash,
                enter = fadeIn(),
                modifier = Modifier,
                exit = fadeOut(tween(450)),
                content = { SplashContent(introDone, accentIdx)(this) })
        }
    }
}
