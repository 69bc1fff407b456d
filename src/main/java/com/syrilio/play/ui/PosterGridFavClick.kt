/*
 * Builds a lambda that passes the fixed favourite key k to onFav.
 */
package com.syrilio.play.ui

internal fun PosterGridFavClick(onFav: (String) -> Unit, k: String) = { onFav(k) }
