/*
 * Holds a video-on-demand item's identity, poster, category, stream URL and optional rating and
 * plot.
 */
package com.syrilio.play.data

data class Vod(
    val id: String, val name: String, val poster: String,
    val categoryId: String, val url: String,
    val rating: String = "", val plot: String = ""
)
