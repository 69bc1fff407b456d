/*
 * Holds one playable entry: a title paired with its stream URL.
 */
package com.syrilio.play.data

data class PlayItem(val title: String, val url: String)
