/*
 * One server preset offered on the login screen. Its id is its URL, so the same server from the
 * built-in and the remote list is the same choice.
 */
package com.syrilio.play.data

data class Preset(val name: String, val url: String, val id: String = url)
