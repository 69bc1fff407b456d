/*
 * Click handler for a recent card that navigates, through go, to the screen stored in
 * recent.target.
 */
package com.syrilio.play.ui

internal class RecentCardClick(
    private val go: (Screen) -> Unit,
    private val recent: Recent
) : () -> Unit {
    override fun invoke() {
        go(recent.target)
    }
}
