/*
 * Suspend check that yields true when the fresh catalog differs from the saved one or nothing is
 * saved.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Catalog
import kotlinx.coroutines.CoroutineScope

private class AppCatalogChanged(
    private val fresh: Catalog,
    private val saved: Catalog?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope) = fresh != saved
}
