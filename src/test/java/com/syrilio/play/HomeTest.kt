/*
 * Robolectric UI tests of the home screen. Each class starts MainActivity through AppTest, after
 * seed() has put a signed-in xtream profile into the Store, usually with the tour marked done.
 * HomeTest reads the tile counts, the recents row and the expiry line from the stub's demo data.
 * HomeErrorTest turns the stub down in seed so the first load fails, then recovers through retry,
 * a network callback or a bad-password profile. TourTest leaves the tour pending, and BackTest
 * walks the back stack. A stub state set in seed lasts until the next before() resets it.
 */
package com.syrilio.play

import androidx.compose.ui.test.performClick
import com.syrilio.play.data.Store
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home of a saved profile: counts, recents, expiry, and the error card. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    override fun seed(store: Store) {
        store.signIn(xtream())
        store.tourDone = true
        // Recents are pushed as a type letter and an id, the form LiveTest reads back as L:102;
        // only the two titles are asserted, so V:gone only has to leave the row showing.
        store.pushRecent("L:101"); store.pushRecent("V:1001"); store.pushRecent("V:gone")
    }

    @Test
    fun countsRecentsAndExpiry() {
        waitText(str(R.string.recents))
        // Exact matching is needed because substring matching would also find these digits inside
        // other texts, such as the expiry date.
        assertTrue(shownExactly("6") && shownExactly("5") && shownExactly("2"))
        assertTrue(shown("Orbit Run") && shown("Orbit News 24"))
        assertTrue(shown(str(R.string.expires, demoExpiry)))
        // Opening a recent movie leads to its detail screen, recognised by the Play label.
        text("Orbit Run").performClick()
        waitText(str(R.string.detail_play))
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeErrorTest : AppTest() {
    /**
     * The stub goes down after before() has reset it, so it stays down for the first Home load,
     * which then fails with the network error card.
     */
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true; Stub.control("down") }

    @Test
    fun failedLoadShowsCardAndRetryReloads() {
        waitText(str(R.string.err_net))
        // The stub must be back up before retry, or the reload fails again and the expiry line
        // never shows.
        Stub.control("up")
        text(str(R.string.retry)).performClick()
        waitText(str(R.string.expires, demoExpiry))
        assertTrue(!shown(str(R.string.err_net)))
    }

    /** A failed load is retried when the network comes back. */
    @Test
    fun networkBackReloads() {
        waitText(str(R.string.err_net))
        Stub.control("up")
        // networkBack calls onAvailable on every registered network callback, standing in for the
        // connection returning.
        networkBack()
        waitText(str(R.string.expires, demoExpiry))
    }

    @Test
    fun wrongPasswordCardLeadsBackToSetup() {
        // A second Store overwrites the seeded profile with a bad-password one, and recreate()
        // makes Home load again with it, which gives the auth card instead of the network one.
        Store(context).signIn(xtream(pass = "bad"))
        Stub.control("up")
        compose.activityRule.scenario.recreate()
        waitText(str(R.string.err_auth))
        text(str(R.string.reset)).performClick()
        waitText(str(R.string.login))
        // Reset goes back to login with no saved profile left.
        assertTrue(Store(context).profiles().isEmpty())
    }
}

/** The first-start tour shows once, page by page. */
@RunWith(RobolectricTestRunner::class)
class TourTest : AppTest() {
    /**
     * tourDone is never set here, so the app opens on the first tour page.
     */
    override fun seed(store: Store) = store.signIn(xtream())

    @Test
    fun tourPagesThenDone() {
        waitText(str(R.string.tour1_title))
        tap(str(R.string.tour_next))
        waitText(str(R.string.tour2_title))
        tap(str(R.string.tour_next))
        waitText(str(R.string.tour3_title))
        tap(str(R.string.tour_start))
        compose.waitForIdle()
        // The tour is done only once tour_start is pressed, and its last page is gone.
        assertTrue(Store(context).tourDone && !shown(str(R.string.tour3_title)))
    }
}

/** Back pops the stack; on the root the first press hints, the second exits. */
@RunWith(RobolectricTestRunner::class)
class BackTest : AppTest() {
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true }

    @Test
    fun backPopsThenHintsThenExits() {
        waitText(str(R.string.settings))
        open(str(R.string.settings))
        waitText(str(R.string.pin_change))
        // The first back pops Settings off the stack and returns to Home.
        back()
        waitText(str(R.string.movies))
        assertTrue(!shown(str(R.string.pin_change)))
        back()
        // On the root the first back only shows the exit hint, matched by its leading words, and
        // the activity keeps running until the second press.
        waitText("Çıkmak için")
        assertTrue(!compose.activity.isFinishing)
        back()
        assertTrue(compose.activity.isFinishing)
    }
}
