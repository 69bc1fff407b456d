/*
 * Builds a PIN of at most four digits in a shared Compose state from hardware key-down events.
 * Digit keys and Backspace/Delete are reported as handled, and all other keys pass on.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * PIN ekranında fiziksel klavye tuşlarını işleyen çağrılabilir sınıf: rakam tuşlarını
 * (en fazla 4 basamak) dizgiye ekler, Backspace/Delete ile son basamağı siler.
 */
internal class PinDigitKeyHandler(private val digits: MutableState<String>) :
    (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        digitOf(event.key)?.let {
            // Once four digits are stored, further digit keys are still consumed but leave the
            // value unchanged.
            if (digits.value.length < 4) digits.value += it; return true
        }
        if (event.key == Key.Backspace || event.key == Key.Delete) {
            digits.value = digits.value.dropLast(1); return true
        }
        return false
    }
}
