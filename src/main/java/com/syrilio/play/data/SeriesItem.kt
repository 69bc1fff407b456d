/*
 * Holds one series entry with its poster, category id, and optional plot and rating.
 */
package com.syrilio.play.data

data class SeriesItem(
    val id: String,
    val name: String,
    val poster: String,
    val categoryId: String,
    val plot: String = "",
    val rating: String = "",
)
