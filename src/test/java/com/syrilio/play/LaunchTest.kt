/*
 * Tests of the first start, with no profile saved, where the login screen must come up in Arabic
 * with a right-to-left window. LaunchTest sets playIntro so the intro really runs and covers the
 * app until the clock moves past it. LanguageTest picks a language pill and reads the Store's lang
 * and the layout direction back. inLang looks strings up in a fixed language, so the checks hold
 * whatever the test locale is.
 */
package com.syrilio.play

import android.view.View
import androidx.compose.ui.test.performClick
import com.syrilio.play.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first start plays the intro, then shows the login screen in Arabic, right to left. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    override val playIntro = true

    @Test
    fun firstStartShowsSplashThenArabicLogin() {
        val login = inLang("ar", R.string.login)
        assertFalse("the intro covers the app", shown(login))
        // Seven seconds of Compose clock carry the intro past its end; only after that is the
        // login text waited for.
        compose.mainClock.advanceTimeBy(7_000)
        waitText(login)
        assertTrue(shown(inLang("ar", R.string.welcome_sub)) && shown("IPTV Player"))
        assertEquals(View.LAYOUT_DIRECTION_RTL, compose.activity.window.decorView.layoutDirection)
    }
}

/** The language pills switch every label and the layout direction, and the choice is kept. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest : AppTest() {
    @Test
    fun turkishRecreatesWithTurkishLabels() {
        waitText(inLang("ar", R.string.login))
        text("Türkçe").performClick()
        waitText(inLang("tr", R.string.login))
        // The choice is saved as the language code, so it survives a restart.
        assertEquals("tr", Store(context).lang)
        assertTrue(shown(inLang("tr", R.string.saved_servers)))
        assertEquals(View.LAYOUT_DIRECTION_LTR, compose.activity.window.decorView.layoutDirection)
    }

    @Test
    fun pickingTheCurrentLanguageChangesNothing() {
        waitText(inLang("ar", R.string.login))
        val before = compose.activity
        text("العربية").performClick()
        compose.waitForIdle()
        // The same activity instance shows that no recreate happened, and lang stays empty, so
        // picking the current language stores nothing.
        assertSame(before, compose.activity)
        assertEquals("", Store(context).lang)
    }
}
