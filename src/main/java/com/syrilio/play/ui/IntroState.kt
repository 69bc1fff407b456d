/*
 * Process-wide singleton flags that stay false until some caller sets them.
 */
package com.syrilio.play.ui

/** Süreç boyunca hatırlanan açılış durumu: intro oynatıldı mı, güncelleme denetlendi mi. */
object IntroState {
    var played: Boolean = false
    /**
     * Volatile, so a write on one thread is seen by readers on others.
     */
    @Volatile var updateChecked: Boolean = false
}
