/*
 * Always yields null, whatever the poster, as a no-key default.
 */
package com.syrilio.play.ui

internal fun PosterGridItemsDefaultKey(item: PosterItem?) = null
