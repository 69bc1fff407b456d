/*
 * Always yields null, whatever the item, as a no-key default.
 */
package com.syrilio.play.ui

import com.syrilio.play.data.Category

internal fun CategoryRowItemsDefaultKey(item: Category?) = null
