/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.syrilio.play.ui


object HomeRecentItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? = null
}
