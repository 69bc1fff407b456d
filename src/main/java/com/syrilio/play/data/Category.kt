/*
 * One category of live channels, movies or series: its server id and display name.
 */
package com.syrilio.play.data

data class Category(val id: String, val name: String)
