/*
 * Holds one poster card's fields, all as plain strings, including rating.
 */
package com.syrilio.play.ui

data class PosterItem(
    val kind: String,
    val key: String,
    val name: String,
    val img: String,
    val catId: String,
    val rating: String
)
