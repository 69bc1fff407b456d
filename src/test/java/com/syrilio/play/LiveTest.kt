/*
 * Live TV tests against the stub's channel list. LiveWideTest runs on a 960×540 dp landscape
 * screen, where the channel panel sits beside the video. LivePhoneTest uses the default screen,
 * where picking a channel goes fullscreen and keys zap. Playback is confirmed through the stub's
 * request log, since the player loads on its own threads. Favourites, custom order and locks are
 * read back from a fresh Store. The stream paths carry the seeded demo user and password followed
 * by the channel id.
 */
package com.syrilio.play

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.syrilio.play.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Live TV on a TV-sized screen: the channel panel beside the video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class LiveWideTest : AppTest() {
    /**
     * A PIN of 1234 is set so that a locked channel asks for it.
     */
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true; store.setPin("1234") }

    private fun openLive() {
        waitText(str(R.string.expires, demoExpiry))
        // The live label can match more than one node, so the first one is clicked.
        compose.onAllNodesWithText(str(R.string.live)).onFirst().performClick()
        waitText("Orbit News 24")
    }

    private fun menu(channel: String, item: Int) {
        // A long press opens the channel's menu; item is the string resource of the entry to tap.
        text(channel).performTouchInput { longClick() }
        tap(str(item))
        compose.waitForIdle()
    }

    private fun enterPin(pin: String) {
        // 300 ms of clock time lets the PIN dialog settle before the digits are pressed on the
        // focused node.
        compose.mainClock.advanceTimeBy(300)
        press(pin.map { digitKey(it) })
    }

    @Test
    fun pickPlaysTheChannelWithDecodedEpg() {
        openLive()
        text("Kanal Haber").performClick()
        waitRequest("/live/demo/demo123/102")
        waitText(str(R.string.now))
        assertTrue(listOf("Günaydın Türkiye", "Akşam Haberleri", "Gündem Özel").any { shown(it) })
        // Playing a channel puts L and its id first in recents.
        assertEquals(listOf("L:102"), Store(context).recent().take(1))
    }

    @Test
    fun categoriesFavouritesAndMoveSavedByOkNotBack() {
        openLive()
        text("Sports").performClick()
        waitText("Arena Kick")
        assertTrue(!shown("Orbit News 24"))
        menu("Falcon Sport HD", R.string.menu_fav_add)
        // Falcon Sport HD is channel 201, so the favourite is stored as L:201.
        assertEquals(setOf("L:201"), Store(context).favs())
        menu("Falcon Sport HD", R.string.menu_move)
        compose.mainClock.advanceTimeBy(600)
        press(listOf(Key.DirectionDown))
        // Back leaves move mode without confirming, so no custom order is saved for category 20.
        back()
        compose.mainClock.advanceTimeBy(600)
        assertEquals(emptyList<String>(), Store(context).order("20"))
        menu("Falcon Sport HD", R.string.menu_move)
        compose.mainClock.advanceTimeBy(600)
        // Down then Enter confirms the move, and Falcon drops below Arena Kick, giving the order
        // 202, 201.
        press(listOf(Key.DirectionDown, Key.Enter))
        waitReal(5_000) { Store(context).order("20") == listOf("202", "201") }
        text(str(R.string.favorites)).performClick()
        compose.waitForIdle()
        // The Favorites category shows only the favourited channel.
        assertTrue(shown("Falcon Sport HD") && !shown("Arena Kick"))
    }

    @Test
    fun lockedChannelAsksForThePin() {
        openLive()
        menu("Arena Kick", R.string.menu_lock)
        waitReal(5_000) { "202" in Store(context).locked() }
        // The log is cleared so that only requests made after the lock count.
        Stub.clearLog()
        text("Arena Kick").performClick()
        waitText(str(R.string.pin_enter))
        enterPin("9999")
        waitText(str(R.string.pin_wrong))
        enterPin("1234")
        // The wrong PIN is refused, and only the right one starts the stream.
        waitRequest("/live/demo/demo123/202")
        // Reopened, the locked channel is preselected again: the network coming back doesn't play it.
        back(); openLive()
        Stub.clearLog()
        networkBack()
        // waitReal needs a condition, so a fixed real-time deadline turns it into a 3 s wait that
        // keeps both clocks moving.
        val end = System.currentTimeMillis() + 3_000
        waitReal(8_000) { System.currentTimeMillis() > end }
        assertTrue(Stub.requests().none { "/live/demo/demo123/202" in it })
    }
}

/** Live TV on a phone: picking goes fullscreen; the remote zaps, goes back and takes numbers. */
@RunWith(RobolectricTestRunner::class)
class LivePhoneTest : AppTest() {
    /**
     * Channel 201 is locked with no PIN set, so zapping must step over it.
     */
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true; store.toggleLock("201") }

    @Test
    fun zapSkipsLockedThenPreviousAndNumber() {
        waitText(str(R.string.expires, demoExpiry))
        compose.onAllNodesWithText(str(R.string.live)).onFirst().performClick()
        waitText("Kanal Haber")
        text("Kanal Haber").performClick()
        waitRequest("/live/demo/demo123/102")
        compose.mainClock.advanceTimeBy(500)
        // Down zaps to the next channel. 201 is locked, so the zap lands on 202 and 201 is never
        // requested.
        press(listOf(Key.DirectionDown))
        waitRequest("/live/demo/demo123/202")
        assertTrue(Stub.requests().none { "/live/demo/demo123/201" in it })
        // Right goes back to the previous channel, so 102 is requested a second time.
        press(listOf(Key.DirectionRight))
        waitReal(10_000) { Stub.requests().count { "/live/demo/demo123/102" in it } >= 2 }
        press(listOf(Key.Five))
        // After the digit 5, two seconds of clock time let the number entry complete, and the test
        // expects stream 301 to be requested.
        compose.mainClock.advanceTimeBy(2_000)
        waitRequest("/live/demo/demo123/301")
    }
}
