/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.syrilio.play.ui

import kotlin.jvm.internal.Lambda

object HomeRecentItems1 : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? = null
}
