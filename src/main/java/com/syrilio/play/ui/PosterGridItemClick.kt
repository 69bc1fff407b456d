/*
 * Builds a lambda that hands the captured poster to onClick.
 */
package com.syrilio.play.ui

internal fun PosterGridItemClick(onClick: (PosterItem) -> Unit, p: PosterItem) = { onClick(p) }
