/*
 * Asks iconReq for focus. runCatching swallows any exception from requestFocus, so invoking this
 * action never throws.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

internal class RequestIconFocus(
    private val itemScope: LazyItemScope,
    private val iconReq: FocusRequester,
) : () -> Unit {
    override fun invoke() { runCatching { iconReq.requestFocus() } }
    }
