/*
 * Clears Coil's memory cache and disk cache for the context, skipping any cache that is absent.
 * runCatching swallows any exception.
 */
package com.syrilio.play.ui

import android.content.Context
import coil.Coil
import kotlinx.coroutines.CoroutineScope

private class ImageCacheClear(
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            Coil.imageLoader(context).run {
                memoryCache?.clear()
                diskCache?.clear()
            }
        }
    }
}
