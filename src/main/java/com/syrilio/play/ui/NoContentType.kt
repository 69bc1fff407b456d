/*
 * Ignores its argument and always yields null as the content type.
 */
package com.syrilio.play.ui

private val NoContentType: (Any) -> Nothing? = { null }
