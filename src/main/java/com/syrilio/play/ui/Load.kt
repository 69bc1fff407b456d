/*
 * Catalog loading states: busy, ready with data, failed with auth flag, idle.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Catalog

sealed class Load {
    data object Busy : Load()
    data class Ready(val c: Catalog) : Load()
    data class Fail(val auth: Boolean) : Load()
    data object Idle : Load()
}
