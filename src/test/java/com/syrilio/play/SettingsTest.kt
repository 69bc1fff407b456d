/*
 * Settings tests on a signed-in profile that open Settings from Home; row() scrolls to a row by
 * its string resource and clicks it. Each effect is read back through a fresh Store, the stub's
 * log or the files directory. choicesAppliedAndKeptAfterRestart recreates the activity to check
 * that the values survive. The PIN tests let the clock run, then press digit keys on the focused
 * node.
 */
package com.syrilio.play

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.syrilio.play.data.CrashLog
import com.syrilio.play.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every setting is applied, and kept after a restart. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true }

    private fun open() {
        waitText(str(R.string.settings))
        open(str(R.string.settings))
        waitText(str(R.string.pin_change))
    }

    /**
     * performScrollTo is needed because lower rows can lie outside the visible list.
     */
    private fun row(id: Int) = text(str(id)).performScrollTo().performClick()

    private fun enterPin(pin: String) {
        compose.mainClock.advanceTimeBy(300)
        // The wait for idle also lets the PIN dialog take focus before the digits go in.
        compose.waitForIdle()
        press(pin.map { digitKey(it) })
    }

    @Test
    fun choicesAppliedAndKeptAfterRestart() {
        open()
        // The accent circles are the clickable nodes with neither text nor description.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
            and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription))[2].performClick()
        // Each row click flips its toggle: wideGrid ends up false and bigText true, as the
        // assertion below expects.
        row(R.string.grid)
        row(R.string.text_size)
        // The language pill recreates the activity, so the Turkish movies label marks that the
        // switch is done.
        text("Türkçe").performScrollTo().performClick()
        waitText(inLang("tr", R.string.movies))
        val store = Store(context)
        // The third accent circle, index 2, stores accent 2.
        assertEquals(listOf(2, false, true, "tr"), listOf(store.accent, store.wideGrid, store.bigText, store.lang))
        compose.activityRule.scenario.recreate()
        waitText(inLang("tr", R.string.movies))
        assertEquals(listOf(2, false, true), listOf(Store(context).accent, Store(context).wideGrid, Store(context).bigText))
    }

    @Test
    fun subscriptionAndReset() {
        open()
        waitText(str(R.string.expires, demoExpiry))
        assertTrue(shown("demo"))
        row(R.string.reset)
        waitText(str(R.string.login))
        // Reset clears both the profiles and the active id.
        assertTrue(Store(context).profiles().isEmpty() && Store(context).activeId.isEmpty())
    }

    @Test
    fun pinChangeNeedsConfirmation() {
        open()
        row(R.string.pin_change)
        waitText(str(R.string.pin_new))
        enterPin("1234")
        waitText(str(R.string.pin_confirm))
        enterPin("4321")
        // A confirmation that does not match is refused, and no PIN is saved.
        waitText(str(R.string.pin_mismatch))
        assertFalse(Store(context).hasPin())
        // After a mismatch the flow starts again at the new-PIN step, so this entry is the new PIN
        // and confirm follows.
        enterPin("1234")
        waitText(str(R.string.pin_confirm))
        enterPin("1234")
        compose.waitForIdle()
        assertTrue(Store(context).checkPin("1234"))
        // With a PIN set, changing it first asks for the current one.
        row(R.string.pin_change)
        waitText(str(R.string.pin_enter))
        enterPin("9999")
        waitText(str(R.string.pin_wrong))
    }

    @Test
    fun refreshClearCacheTourAndCrashLog() {
        open()
        Stub.clearLog()
        row(R.string.refresh_list)
        // Refresh reloads the list, which the stub sees as a get_live_streams request.
        waitRequest("action=get_live_streams")
        row(R.string.clear_cache)
        // Clearing the cache leads to a second fetch of the live list.
        waitReal(15_000) { Stub.requests().count { "action=get_live_streams" in it } >= 2 }
        row(R.string.tour_again)
        waitText(str(R.string.tour1_title))
        // Tour again reopens the first tour page, and skip closes it.
        tap(str(R.string.tour_skip))
        row(R.string.crash_log)
        waitText(str(R.string.crash_none))
        // exact() avoids matching other texts that merely contain the close label.
        waitText(str(R.string.close)); exact(str(R.string.close)).performClick()
        CrashLog.note("stream failed: test")
        row(R.string.crash_log)
        waitText("stream failed: test")
        waitText(str(R.string.clear)); exact(str(R.string.clear)).performClick()
        // Clearing the crash log deletes crash.txt from the app's files directory.
        assertFalse(File(context.filesDir, "crash.txt").exists())
    }
}
