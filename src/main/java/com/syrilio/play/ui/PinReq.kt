/*
 * PIN prompt request: a verify flag and a callback run once done.
 */
package com.syrilio.play.ui

class PinReq(val verify: Boolean, val onDone: () -> Unit)
