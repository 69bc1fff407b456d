/*
 * Holds an available update's version code, name, download URL, notes and force flag.
 */
package com.syrilio.play.data

data class UpdateInfo(
    val code: Long,
    val name: String,
    val url: String,
    val notes: String,
    val force: Boolean
)
