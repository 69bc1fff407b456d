/*
 * Wraps an Opt so that its onClick runs each time this function value is invoked.
 */
package com.syrilio.play.ui

/** Invokes Opt.onClick of an option in the settings dialog. */
private class OptClickAction(private val o: Opt) : () -> Unit {
    override fun invoke() { o.onClick() }
}
