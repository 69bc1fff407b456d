/*
 * Shared test support: the stub server's controls and request log, a seeded Store, and a base
 * class that starts MainActivity under Robolectric with the app's process-wide state reset.
 */
package com.syrilio.play

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.syrilio.play.data.Api
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import com.syrilio.play.ui.IntroState
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The stub server of stubs/: its test controls and the log of what the app asked for. */
object Stub {
    private val log get() = File(System.getProperty("stub.log") ?: "stubs/requests.log")
    fun control(what: String) {
        (URL("http://localhost/__stub/$what").openConnection() as HttpURLConnection).run { responseCode; disconnect() }
    }
    fun requests(): List<String> = if (log.exists()) log.readLines() else emptyList()
    fun clearLog() { if (log.exists()) log.writeText("") }
}

val context: Context get() = ApplicationProvider.getApplicationContext()

/** An Xtream profile on the first built-in preset's server, as the login screen saves it. */
fun xtream(user: String = "demo", pass: String = "demo123", server: String = "http://server1.example:2082") =
    Profile("p-$user", user, "xtream", server, user, pass)

/** Saves a profile as ProfileSwitch does, so the app starts on Home with it. */
fun Store.signIn(p: Profile) {
    saveProfiles(listOf(p)); activeId = p.id; lastServer = p.server; useProfile(p)
}

/**
 * Starts MainActivity after seed() has put state into the app's Store. The intro clip is marked
 * played and the update check done, unless a test class asks otherwise, and the stub is reset.
 */
abstract class AppTest {
    open val playIntro = false
    open val checkUpdate = false
    open fun seed(store: Store) {}

    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            Stub.control("reset")
            Stub.clearLog()
            Api.clearCache()
            IntroState.played = !playIntro
            IntroState.updateChecked = !checkUpdate
            seed(Store(context))
        }
    }).around(compose)

    fun text(s: String): SemanticsNodeInteraction = compose.onNodeWithText(s, substring = true)
    fun exact(s: String): SemanticsNodeInteraction = compose.onNodeWithText(s)
    /** Waits for a text, then clicks it. */
    fun tap(s: String) { waitText(s); text(s).performClick() }
    /** Clicks a Home tile or settings row, scrolling it into view first. */
    fun open(s: String) { compose.onNodeWithText(s).performScrollTo().performClick() }
    fun str(id: Int, vararg args: Any): String = compose.activity.getString(id, *args)
    fun waitText(s: String, ms: Long = 15_000) = waitReal(ms) { shown(s) }
    fun shown(s: String) = compose.onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isNotEmpty()
    /** Waits in real time for the stub to log a request: the player loads on its own threads. */
    fun waitRequest(part: String, ms: Long = 15_000) = waitReal(ms) { Stub.requests().any { part in it } }
    fun waitReal(ms: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $ms ms" }
            // The Android clock moves with real time, so the player's own retry delays pass too.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            compose.mainClock.advanceTimeBy(100)
            compose.waitForIdle(); Thread.sleep(100)
        }
    }
}

/** A string of the app in the given language, whatever the current one is. */
fun inLang(lang: String, id: Int): String = context.createConfigurationContext(
    android.content.res.Configuration(context.resources.configuration).apply { setLocale(java.util.Locale(lang)) }
).getString(id)

/** Types into a TvField: a tap turns editing on, then the text goes in. */
fun AppTest.type(label: String, value: String) {
    val editable = androidx.compose.ui.test.hasText(label, substring = true) and androidx.compose.ui.test.hasSetTextAction()
    text(label).performClick()
    compose.waitUntil(5_000) { compose.onAllNodes(editable).fetchSemanticsNodes().isNotEmpty() }
    compose.onNode(editable).performTextInput(value)
}

/** Presses a key on whatever holds the focus, as a remote or keyboard does. */
fun AppTest.press(keys: List<androidx.compose.ui.input.key.Key>) {
    compose.onAllNodes(androidx.compose.ui.test.isFocused()).onLast().performKeyInput { keys.forEach { pressKey(it) } }
    compose.waitForIdle()
}

/** Exact text match, e.g. a tile's count. */
fun AppTest.shownExactly(s: String) = compose.onAllNodes(androidx.compose.ui.test.hasText(s)).fetchSemanticsNodes().isNotEmpty()

fun AppTest.back() {
    compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    compose.waitForIdle()
}

/** The demo user's expiry (stubs/data/users.json) as the app formats it. */
val demoExpiry: String = java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.US).format(java.util.Date(2082758400L * 1000))

/** Key of a digit for PIN entry. */
fun digitKey(d: Char) = androidx.compose.ui.input.key.Key(android.view.KeyEvent.KEYCODE_0 + (d - '0'))

/** Replaces the text of the one editable field on screen. */
fun AppTest.retype(value: String) {
    compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextReplacement(value)
}

/** Tells the app's network callbacks that the network is back. */
fun networkBack() {
    val cm = context.getSystemService(android.net.ConnectivityManager::class.java)
    org.robolectric.Shadows.shadowOf(cm).networkCallbacks.forEach { it.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(1)) }
}
