/*
 * Wraps the player content in a fixed left-to-right layout, passing store, items, start index and
 * back callback unchanged to VodPlayerContent.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.syrilio.play.data.PlayItem
import com.syrilio.play.data.Store

// Filmler / Dizi ekranı full-screen player. startIndex'ten açılır.
@Composable
fun VodPlayerScreen(
    store: Store,
    items: List<PlayItem>,
    startIndex: Int,
    onBack: () -> Unit,
) {
    // Film/dizi oynatıcının içeriğini LTR yönünde zorla.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Everything composed here, including nested children, reads Ltr even under a
        // right-to-left app locale.
        VodPlayerContent(store, items, startIndex, onBack)
    }
}
