/*
 * Keeps a mutable last Long and a streak counter, both starting at zero.
 */
package com.syrilio.play.ui

internal class SeekMemo(var last: Long = 0L, var streak: Int = 0)
