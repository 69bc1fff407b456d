/*
 * Adapts a PIN string into a handlePinInput call. It binds the store, the completion callback, the
 * request and the three Compose states, so a caller can pass it as a plain (String) -> Unit.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrilio.play.data.Store

/**
 * Girilen PIN'i, yakaladığı durumlarla birlikte handlePinInput'a ileten çağrılabilir sınıf.
 */
internal class PinSubmitLambda(
    private val store: Store,
    private val onDone: () -> Unit,
    private val req: PinReq,
    private val attempts: MutableIntState,
    private val digits: MutableState<String>,
    private val error: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(pin: String) =
        handlePinInput(store, onDone, req, attempts, digits, error, pin)
}
