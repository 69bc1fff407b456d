/*
 * One episode: title, season and number, playback url and image.
 */
package com.syrilio.play.data

data class Episode(val id: String, val title: String, val season: Int, val num: Int, val url: String, val image: String)
