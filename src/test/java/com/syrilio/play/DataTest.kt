/*
 * Holds four Robolectric test classes. Three drive the app against Stub to check the disk-cached
 * catalog, an M3U profile and the crash log, and DataRulesTest calls Api, M3u, Presets and Store
 * directly. In the UI tests, each step depends on the server state set by Stub.control just before
 * it.
 */
package com.syrilio.play

import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.syrilio.play.data.Api
import com.syrilio.play.data.AuthFail
import com.syrilio.play.data.CrashLog
import com.syrilio.play.data.M3u
import com.syrilio.play.data.Presets
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The disk copy starts Home while the server is down; clearing the cache drops it. */
@RunWith(RobolectricTestRunner::class)
class CatalogCacheTest : AppTest() {
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true }

    @Test
    fun diskCopyServesHomeWhileServerIsDown() {
        waitText(str(R.string.expires, demoExpiry))
        Stub.control("down")
        // Clearing the cache before recreating removes the saved copy, so with the server down
        // Home must show the network error.
        Api.clearCache()
        compose.activityRule.scenario.recreate()
        waitText(str(R.string.err_net))
        Stub.control("up")
        // Retrying with the server back writes a fresh copy, which the next recreate must show
        // instead of the error, even with the server down and no clear.
        text(str(R.string.retry)).performClick()
        waitText(str(R.string.expires, demoExpiry))
        Stub.control("down")
        compose.activityRule.scenario.recreate()
        waitText(str(R.string.expires, demoExpiry))
        // Each list came back from its own file: the counts are the stub's.
        assertTrue(shownExactly("6") && shownExactly("5") && shownExactly("2"))
        assertTrue(!shown(str(R.string.err_net)))
    }
}

/** An M3U profile loads its playlist into live categories and channels. */
@RunWith(RobolectricTestRunner::class)
class M3uProfileTest : AppTest() {
    override fun seed(store: Store) {
        store.signIn(Profile("m", "list", "", m3u = "http://server6.example/playlist.m3u")); store.tourDone = true
    }

    @Test
    fun playlistBecomesLiveChannels() {
        waitText(str(R.string.live))
        // Polls for up to 10 seconds for a count of exactly 5, matching the five channels checked
        // below.
        compose.waitUntil(10_000) { shownExactly("5") }
        assertTrue(Stub.requests().any { "/playlist.m3u" in it })
        val c = runBlocking { Api.cached(Store(context).profiles().single()) }!!
        assertEquals(listOf("m0", "m1", "m2", "m3", "m4"), c.live.map { it.id })
        // Another playlist URL is fetched, not answered from the first one's in-memory copy.
        runBlocking { Api.load(Profile("n", "list2", "", m3u = "http://server5.example/playlist.m3u")) }
        assertTrue(Stub.requests().any { "server5.example" in it })
    }
}

/** A failed stream's note and an uncaught crash reach Settings' crash log. */
@RunWith(RobolectricTestRunner::class)
class CrashLogTest : AppTest() {
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true }

    @Test
    fun crashAndStreamNoteShownThenCleared() {
        waitText(str(R.string.expires, demoExpiry))
        // Calls the installed default handler directly with a named exception, so the crash is
        // recorded without a thread actually dying.
        Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(Thread.currentThread(), IllegalStateException("boom-test"))
        open(str(R.string.movies))
        waitText("Lost Signal")
        text("Lost Signal").performClick()
        text(str(R.string.detail_play)).performClick()
        waitText(str(R.string.play_error_vod), 20_000)
        back(); back(); back()
        waitText(str(R.string.settings))
        open(str(R.string.settings))
        text(str(R.string.crash_log)).performScrollTo().performClick()
        waitText("boom-test")
        waitText("vod error ERROR_CODE_IO_BAD_HTTP_STATUS")
        // demo123 is the account password that appears in stream paths, so the log must hold the
        // stream note without it.
        assertFalse(CrashLog.read().contains("demo123"))
        waitText(str(R.string.clear)); exact(str(R.string.clear)).performClick()
        text(str(R.string.crash_log)).performScrollTo().performClick()
        waitText(str(R.string.crash_none))
    }
}

/** The rules the data layer rests on. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    @Test
    fun normalizeServer() {
        assertEquals("http://host.tv:8080", Api.normalizeServer(" host.tv:8080/get.php?x=1 "))
        assertEquals("https://host.tv", Api.normalizeServer("https://host.tv/"))
    }

    @Test
    fun loadBuildsUrlsAndUnlimitedExpiry() = runBlocking {
        Api.init(context)
        val c = Api.load(xtream("vip", "vip123", "server3.example:8080"), force = true)
        assertEquals("unlimited", c.expiry)
        // Live URLs are server/live/user/password/id with no extension, while movie and episode
        // URLs end in the id plus its extension.
        assertEquals("http://server3.example:8080/live/vip/vip123/101", c.live.first { it.id == "101" }.url)
        assertEquals("http://server3.example:8080/movie/vip/vip123/1002.mkv", c.vod.first { it.id == "1002" }.url)
        assertEquals(listOf("1", "2", "3"), c.vodCats.map { it.id })
        val eps = Api.episodes(xtream("vip", "vip123", "server3.example:8080"), "501")
        assertEquals("http://server3.example:8080/series/vip/vip123/50103.mkv", eps.first { it.id == "50103" }.url)
        // These are the season numbers per episode of series 501, the input SeriesDetail turns
        // into pills 1 and 2.
        assertEquals(listOf(1, 1, 1, 2, 2), eps.map { it.season })
    }

    @Test
    fun wrongPairFailsAuth() = runBlocking {
        val r = runCatching { Api.load(xtream("vip", "x"), force = true) }
        // runCatching holds the failure, so the test checks that its type is AuthFail instead of
        // letting it escape.
        assertTrue(r.exceptionOrNull() is AuthFail)
    }

    @Test
    fun epgTitlesDecoded() = runBlocking {
        val now = Api.epg(xtream(), "302")
        // Each title must contain no '=' character, and at least one must contain the given
        // non-Latin text.
        assertTrue(now.isNotEmpty() && now.all { e -> e.title.none { it == '=' } })
        assertTrue(now.any { "الواحة" in it.title })
    }

    @Test
    fun m3uGroupsNamesLogosAndLeadingUrl() {
        // A URL before #EXTM3U becomes channel m0 with an empty name and category; an entry
        // without group-title goes to Other, and ids follow position.
        val c = M3u.parse("http://x/0\n#EXTM3U\n#EXTINF:-1 tvg-logo=\"http://l/a.png\" group-title=\"News\",A One\nhttp://x/1\n" +
            "#EXTINF:-1 group-title=\"Sport\",B Two\nhttp://x/2\n#EXTINF:-1,C\nhttp://x/3\n")
        assertEquals(listOf("", "News", "Sport", "Other"), c.liveCats.map { it.id })
        assertEquals(listOf("m0", "m1", "m2", "m3"), c.live.map { it.id })
        assertEquals(listOf("", "A One", "B Two", "C"), c.live.map { it.name })
        assertEquals(listOf("", "http://l/a.png", "", ""), c.live.map { it.icon })
        assertEquals("http://x/2", c.live[2].url)
    }

    @Test
    fun presetsParse() {
        val obj = """{"servers":[{"name":"A","url":"http://a:80/"},{"url":"https://b"},{"name":"C","url":"ftp://c"}]}"""
        // Trailing slashes are dropped, a missing name falls back to the URL, and the ftp entry is
        // left out.
        assertEquals(listOf("A" to "http://a:80", "https://b" to "https://b"), Presets.parse(obj).map { it.name to it.url })
        // A bare JSON array is also accepted, while broken JSON or an object without servers
        // yields an empty list.
        assertEquals(1, Presets.parse("""[{"name":"A","url":"http://a"}]""").size)
        assertEquals(emptyList<Any>(), Presets.parse("{oops"))
        assertEquals(emptyList<Any>(), Presets.parse("""{"other":1}"""))
        val u = Presets.parseUpdate("""{"update":{"versionCode":7,"versionName":"2.0","url":"https://x/a.apk","force":true}}""")!!
        assertEquals(listOf(7L, "2.0", true), listOf(u.code, u.name, u.force))
        // An update that lacks versionName and points at an ftp URL parses to null, as does text
        // that is not JSON.
        assertNull(Presets.parseUpdate("""{"update":{"versionCode":7,"url":"ftp://x"}}"""))
        assertNull(Presets.parseUpdate("nope"))
    }

    @Test
    fun storeScopesListsAndPin() {
        val s = Store(context)
        val a = xtream("a"); val b = xtream("b")
        s.useProfile(a); s.toggleFav("V:1"); s.toggleLock("101"); s.saveOrder("10", listOf("2", "1"))
        s.useProfile(b)
        // Favourites, locks and channel order are kept per profile, so the second profile starts
        // with none.
        assertTrue(s.favs().isEmpty() && s.locked().isEmpty() && s.order("10").isEmpty())
        s.useProfile(a)
        assertEquals(setOf("V:1"), s.favs()); s.toggleLock("101"); assertTrue(s.locked().isEmpty())
        assertEquals(listOf("2", "1"), s.order("10"))
        (1..17).forEach { s.pushRecent("V:$it") }; s.pushRecent("V:5")
        // Seventeen pushes and then a repeat of V:5 leave 15 entries, newest first, with V:5 moved
        // to the front rather than added twice.
        assertEquals(15, s.recent().size); assertEquals("V:5", s.recent()[0]); assertEquals(1, s.recent().count { it == "V:5" })
        (1..6).forEach { s.addServer("s$it") }; s.addServer("s3")
        // Six servers and then s3 again leave five, newest first: s3 moves to the front and s1,
        // the oldest, is dropped.
        assertEquals(listOf("s3", "s6", "s5", "s4", "s2"), s.servers())
        assertTrue(!s.checkPin("1234")); s.setPin("1234")
        assertTrue(s.checkPin("1234") && !s.checkPin("4321"))
    }
}
