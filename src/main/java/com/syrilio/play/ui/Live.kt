/*
 * Chooses what the live screen shows from a Load state. Ready hands its c value and the other
 * arguments to LiveContent, Fail shows a centered error text, and every other state shows a
 * centered spinner, all inside a forced left-to-right layout.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import com.syrilio.play.R
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store

private const val FAV = "__fav"
internal val listStateHolder: LazyListState? = null

// Turns an HLS playlist URL (.m3u8) into the matching .ts URL; other URLs pass through unchanged.
private fun tsUrl(u: String) = if (u.endsWith(".m3u8")) u.removeSuffix(".m3u8") + ".ts" else u

/**
 * Only the Ready branch uses store, profile, favs, onFav, initialId and onExit; the other branches
 * ignore them.
 */
@Composable
fun LiveScreen(
    load: Load, store: Store, profile: Profile?, favs: Set<String>,
    onFav: (String) -> Unit, initialId: String, onExit: () -> Unit
) {
    // Keep the screen laid out left-to-right regardless of the locale's direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    // Because of the else branch, any Load subtype other than Ready and Fail shows the spinner.
    when (load) {
        is Load.Ready -> LiveContent(load.c, store, profile, favs, onFav, initialId, onExit)
        is Load.Fail -> Box(
            Modifier.fillMaxSize().safeDrawingPadding(),
            contentAlignment = Alignment.Center
        ) {
            // The error box uses safeDrawingPadding, so the text stays clear of system bars and
            // cutouts. When load.auth is true it shows err_auth; otherwise it shows err_net.
            Text(
                stringResource(
                    if (load.auth) R.string.err_auth
                    else R.string.err_net
                )
            )
        }
        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // This box has no safeDrawingPadding, so the spinner centers on the full screen.
            CircularProgressIndicator(color = Neon)
        }
    }
    }
}
