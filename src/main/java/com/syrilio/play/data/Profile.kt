/*
 * Holds one saved profile: server login fields or an M3U source.
 */
package com.syrilio.play.data

data class Profile(
    val id: String,
    val name: String,
    val type: String,
    val server: String = "",
    val user: String = "",
    val pass: String = "",
    val m3u: String = "",
)
