/*
 * Pairs a recent entry's display fields with the Screen it reopens.
 */
package com.syrilio.play.ui

class Recent(
    val key: String,
    val kind: String,
    val title: String,
    val img: String,
    val target: Screen
)
