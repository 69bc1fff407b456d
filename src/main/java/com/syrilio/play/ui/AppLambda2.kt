/*
 * Holds a fixed set of inputs (store, search text, profile, title, position, flags, counters and a
 * group of callbacks) and, when called with a Compose Composer and an integer of change flags,
 * hands all of them plus those two arguments to appLambda2.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.Composer
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store

/**
 * Every value is captured once at construction and cannot be replaced, so passing different inputs
 * requires building a new instance.
 */
internal class AppLambda2(
    private val store: Store,
    private val query: String,
    private val profile: Profile,
    private val title: String,
    private val index: Int,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val onChange: (String) -> Unit,
    private val onToggle: (ProfileKind) -> Unit,
    private val onOpen: () -> Unit,
    private val onRetry: () -> Unit,
    private val onClose: () -> Unit,
    private val enabled: Boolean,
    private val onItem: (Item) -> Unit,
    private val count: Int,
    private val total: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * p1 and p2 go through untouched as composer and changed, after the seventeen captured values.
     */
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) = appLambda2(
        store = store,
        query = query,
        profile = profile,
        title = title,
        index = index,
        selected = selected,
        onClick = onClick,
        onSelect = onSelect,
        onChange = onChange,
        onToggle = onToggle,
        onOpen = onOpen,
        onRetry = onRetry,
        onClose = onClose,
        enabled = enabled,
        onItem = onItem,
        count = count,
        total = total,
        composer = p1,
        changed = p2
    )
}
