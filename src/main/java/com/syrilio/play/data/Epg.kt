/*
 * An Epg entry holds a title with start and stop as Long values.
 */
package com.syrilio.play.data

data class Epg(val title: String, val start: Long, val stop: Long)
