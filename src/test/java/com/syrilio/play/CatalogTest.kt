/*
 * Drives the app through Home's tiles against the Stub server's catalog, checking what each screen
 * shows and what it writes to Store or requests. Every test starts signed in, waits for Home's
 * expiry line, then opens one tile; assertions read visible text or a fresh Store over the same
 * context.
 */
package com.syrilio.play

import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.syrilio.play.data.Store
import com.syrilio.play.ui.fmtTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Movies, series, search and favourites from Home's tiles, on the stub's catalog. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest : AppTest() {
    /**
     * Signs in an xtream profile and sets tourDone before the test runs.
     */
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true }

    /**
     * Waiting for the expiry line first means Home has finished loading before the tile is opened.
     */
    private fun tile(id: Int) { waitText(str(R.string.expires, demoExpiry)); open(str(id)) }

    @Test
    fun moviesFilterByCategoryAndStar() {
        tile(R.string.movies)
        waitText("Quiet Meadow")
        text("Action Movies").performClick()
        waitText("Steel Haven")
        assertFalse(shown("Quiet Meadow"))
        // The first star in the Action Movies grid belongs to movie 1001, stored in the kind:key
        // form V:1001.
        compose.onAllNodesWithContentDescription(str(R.string.detail_fav_add)).onFirst().performClick()
        compose.waitForIdle()
        assertEquals(setOf("V:1001"), Store(context).favs())
        text("Documentaries").performClick()
        // Documentaries has no movies in this catalog, so the empty state appears and the earlier
        // title is gone.
        waitText(str(R.string.empty))
        assertFalse(shown("Orbit Run"))
    }

    @Test
    fun movieDetailShowsInfoAndPlays() {
        tile(R.string.movies)
        waitText("Orbit Run")
        text("Orbit Run").performClick()
        waitText("A courier races a falling satellite")
        assertTrue(shown("★ 7.4") && shown("2021") && shown(str(R.string.detail_min, 102)) && shown("Action, Sci-Fi"))
        text(str(R.string.detail_play)).performClick()
        // The playback request carries the account's name and password in its path and ends with
        // the movie's id and extension.
        waitRequest("/movie/demo/demo123/1001.mp4")
    }

    @Test
    fun movieWithoutInfoAndSavedPosition() {
        val url = "http://server1.example:2082/movie/demo/demo123/1003.mp4"
        // A position of 65,000 ms saved for the movie's stream URL must show up as the resume
        // label formatted by fmtTime.
        Store(context).savePos(url, 65_000)
        tile(R.string.movies)
        waitText("Quiet Meadow")
        text("Quiet Meadow").performClick()
        waitText(str(R.string.detail_plot_none))
        assertTrue(shown(str(R.string.detail_resume, fmtTime(65_000))))
    }

    @Test
    fun seriesSeasonsRememberedAndEpisodesPlay() {
        tile(R.string.series)
        waitText("Orbit Station")
        text("Orbit Station").performClick()
        waitText("${str(R.string.season)} 2")
        text("${str(R.string.season)} 2").performClick()
        waitText("S02E01 - Return")
        // The pick is stored under series id 501, and reopening the series below lands straight on
        // season 2.
        assertEquals(2, Store(context).seriesSeason("501"))
        back()
        text("Orbit Station").performClick()
        waitText("S02E01 - Return")
        text("S02E01 - Return").performClick()
        waitRequest("/series/demo/demo123/50201.mp4")
        // Another account gets no episodes of the first one's cache while the server is down.
        back(); back(); back()
        open(str(R.string.settings))
        open(str(R.string.reset))
        waitText(str(R.string.login))
        type(str(R.string.username), "vip"); type(str(R.string.password), "vip123")
        text(str(R.string.login)).performClick()
        waitText(str(R.string.series)); open(str(R.string.series))
        waitText("Orbit Station")
        // The server is taken down after the series list is shown, so only the episode fetch fails
        // and the screen must reach the empty state.
        Stub.control("down")
        text("Orbit Station").performClick()
        waitText(str(R.string.empty))
    }

    @Test
    fun seriesWithoutEpisodesIsEmpty() {
        tile(R.string.series)
        waitText("Empty Nest Club")
        text("Empty Nest Club").performClick()
        waitText(str(R.string.empty))
    }

    @Test
    fun searchFindsAllKindsFromTwoCharacters() {
        tile(R.string.search)
        type(str(R.string.search_all), "r")
        // Advancing the clock by 400 ms lets any pending search run; a single character must show
        // neither matches nor the no-results text.
        compose.mainClock.advanceTimeBy(400)
        compose.waitForIdle()
        assertFalse(shown("Orbit") || shown(str(R.string.no_results)))
        retype("rb")
        waitText("Orbit Station")
        assertTrue(shown("Orbit News 24") && shown("Orbit Run"))
        text("Orbit Station").performClick()
        waitText("${str(R.string.season)} 1")
    }

    @Test
    fun searchWithoutMatch() {
        tile(R.string.search)
        type(str(R.string.search_all), "zq")
        waitText(str(R.string.no_results))
    }

    @Test
    fun favouritesOfAllKindsOpenAndUnstar() {
        // Writes three favourites of kinds L, V and S straight to Store, then recreates the
        // activity so the screen reads them.
        Store(context).run { toggleFav("L:101"); toggleFav("V:1001"); toggleFav("S:501") }
        compose.activityRule.scenario.recreate()
        tile(R.string.favorites)
        waitText("Orbit Station")
        assertTrue(shown("Orbit News 24") && shown("Orbit Run"))
        compose.onAllNodesWithContentDescription(str(R.string.detail_fav_remove)).onFirst().performClick()
        compose.waitForIdle()
        // Unstarring the first card leaves two of the three.
        assertEquals(2, Store(context).favs().size)
        text("Orbit Run").performClick()
        waitText(str(R.string.detail_play))
    }

    @Test
    fun noFavourites() {
        tile(R.string.favorites)
        waitText(str(R.string.empty_favs_title))
        assertTrue(shown(str(R.string.empty_favs_hint)))
    }
}
