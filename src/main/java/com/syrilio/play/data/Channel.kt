/*
 * One channel entry, tied to its category through categoryId.
 */
package com.syrilio.play.data

data class Channel(val id: String, val name: String, val icon: String, val categoryId: String, val url: String)
