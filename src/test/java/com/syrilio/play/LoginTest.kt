/*
 * Login tests that start with no profile saved, on the preset server list, plus tests of what the
 * app fetches from the presets host. signIn drives the form through type, which taps a TvField to
 * turn editing on before typing. A success is checked in a fresh Store and in the stub's request
 * log; a failure by its error text and an empty profile list. The two update tests set checkUpdate
 * so that the update check runs.
 */
package com.syrilio.play

import androidx.compose.ui.test.performClick
import com.syrilio.play.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signing in on a preset server, with the errors a user can run into. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    private fun signIn(user: String, pass: String) {
        waitText(str(R.string.login))
        // Empty values are skipped, so blankFieldsAreRefused submits fields nobody typed into.
        if (user.isNotEmpty()) type(str(R.string.username), user)
        if (pass.isNotEmpty()) type(str(R.string.password), pass)
        text(str(R.string.login)).performClick()
    }

    @Test
    fun goodPairOpensHomeWithCounts() {
        signIn("demo", "demo123")
        waitText(str(R.string.movies))
        waitText("demo")
        // These are the same three counts HomeTest sees, reached here through a real login.
        assertTrue(shownExactly("6") && shownExactly("5") && shownExactly("2"))
        val store = Store(context)
        val p = store.profiles().single()
        // The profile keeps the type, the user and the first preset's server, and becomes the
        // active one.
        assertEquals(listOf("xtream", "demo", "http://server1.example:2082"), listOf(p.type, p.user, p.server))
        assertEquals(p.id, store.activeId)
        // The pair travels in the player_api query string for the live list, so the request log
        // shows it.
        assertTrue(Stub.requests().any { "player_api.php?username=demo&password=demo123&action=get_live_streams" in it })
    }

    @Test
    fun wrongPasswordShowsAuthError() {
        signIn("demo", "nope")
        waitText(str(R.string.err_auth))
        assertTrue(Store(context).profiles().isEmpty())
    }

    @Test
    fun serverDownShowsNetworkError() {
        Stub.control("down")
        signIn("demo", "demo123")
        waitText(str(R.string.err_net))
    }

    @Test
    fun blankFieldsAreRefused() {
        signIn("", "")
        // Blank fields get the same auth error as a wrong password, and nothing is saved.
        waitText(str(R.string.err_auth))
        assertTrue(Store(context).profiles().isEmpty())
    }
}

/** The presets host's list replaces the built-in one and is kept for the next start. */
@RunWith(RobolectricTestRunner::class)
class RemotePresetsTest : AppTest() {
    @Test
    fun remoteListShownAndKept() {
        waitText("Stub Alpha")
        // The fetched list is stored as JSON in presetsJson.
        assertTrue(Store(context).presetsJson.contains("Stub Alpha"))
        Stub.control("down")
        compose.activityRule.scenario.recreate()
        // With the host down, the recreated activity still lists Stub Alpha, so the list comes
        // from the stored JSON.
        waitText("Stub Alpha")
    }
}

@RunWith(RobolectricTestRunner::class)
class PresetsDownTest : AppTest() {
    /**
     * The stub is down from before the first start, so the presets fetch fails.
     */
    override fun seed(store: Store) = Stub.control("down")

    @Test
    fun builtInPresetsWhenHostIsDown() {
        waitText("شامنا")
        compose.waitForIdle()
        // A failed fetch stores nothing, and the app falls back to its built-in list.
        assertTrue(Store(context).presetsJson.isEmpty())
    }
}

/** 15 s after the start a newer versionCode on the presets host shows the update dialog. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest() {
    override val checkUpdate = true

    @Test
    fun newerVersionShowsDialogAndOpensUrl() {
        waitText(str(R.string.login))
        // Sixteen seconds of clock time pass the 15 s delay before the update check.
        compose.mainClock.advanceTimeBy(16_000)
        waitText("Yeni sürüm: 1.1")
        tap(str(R.string.update_now))
        // nextStartedActivity is the intent the app fired when update_now was tapped.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        assertEquals("https://presets.example/app.apk", intent.dataString)
    }
}

@RunWith(RobolectricTestRunner::class)
class NoUpdateTest : AppTest() {
    override val checkUpdate = true
    /**
     * This control sets the version code the stub reports, and the test expects no dialog for it.
     */
    override fun seed(store: Store) = Stub.control("update?code=1")

    @Test
    fun sameVersionShowsNothing() {
        waitText(str(R.string.login))
        compose.mainClock.advanceTimeBy(16_000)
        // The test waits for at least two requests to the presets host, taking that as the update
        // check having run.
        compose.waitUntil(10_000) { Stub.requests().count { "presets.example" in it } >= 2 }
        // The real-time pause gives the answer time to arrive before the dialog is checked for.
        Thread.sleep(500)
        compose.waitForIdle()
        assertTrue(!shown("Yeni sürüm"))
    }
}
