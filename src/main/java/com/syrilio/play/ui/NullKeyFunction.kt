/*
 * A shared singleton, so every use refers to the same function instance without allocating a new
 * one.
 */
package com.syrilio.play.ui

/** Returns null for every item. */
object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
