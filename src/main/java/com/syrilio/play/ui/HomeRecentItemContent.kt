/*
 * Composes the recent card at a lazy list index, taking the Recent from the items list captured at
 * construction.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class HomeRecentItemContent(
    private val items: List<Recent>,
    private val go: (Screen) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val recent = items[index]
        // remember, keyed on go and recent, keeps one RecentCardClick per card across
        // recompositions. It builds a new one only when either of them changes.
        RecentCard(recent, remember(go, recent) { RecentCardClick(go, recent) })
    }
}
