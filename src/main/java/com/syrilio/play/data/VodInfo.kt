/*
 * Holds details fetched for a video: plot, rating, year, minutes and genre.
 */
package com.syrilio.play.data

data class VodInfo(
    val plot: String, val rating: String, val year: String,
    val minutes: Int, val genre: String
)
