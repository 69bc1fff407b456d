/*
 * Player tests that open a movie from the Movies tile, go to its detail screen and press its play
 * label. Playback is confirmed by the stub logging the stream request, since the player loads off
 * the main thread. orbitRun is the full stream URL that the Store keys saved positions and
 * durations by. The error and retry cases use Lost Signal, whose stream 1004 is expected to fail.
 */
package com.syrilio.play

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.syrilio.play.data.Store
import com.syrilio.play.ui.fmtTime
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The full-screen player from a movie's Play button, against the stub's streams. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {
    private val orbitRun = "http://server1.example:2082/movie/demo/demo123/1001.mp4"
    override fun seed(store: Store) { store.signIn(xtream()); store.tourDone = true }

    /**
     * label defaults to Play; a saved position turns the detail button into a resume label, so the
     * caller passes that instead.
     */
    private fun play(movie: String, label: String = str(R.string.detail_play)) {
        waitText(str(R.string.expires, demoExpiry))
        open(str(R.string.movies))
        waitText(movie)
        text(movie).performClick()
        waitText(label)
        text(label).performClick()
    }

    @Test
    fun playsTheMovieUrlAndSpeedApplies() {
        play("Orbit Run")
        waitRequest("/movie/demo/demo123/1001.mp4")
        // Clicking the last clickable node is expected to open the menu that holds the speed
        // entry.
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        waitText(str(R.string.speed))
        text(str(R.string.speed)).performClick()
        waitText("1.5x")
        text("1.5x").performClick()
        compose.waitForIdle()
        text("1.5x").assertIsSelected()
    }

    @Test
    fun savedPositionResumes() {
        // 40 s saved out of 90 s, so the detail offers resume at fmtTime(40_000) and the player
        // shows resume_from with the same time.
        Store(context).run { savePos(orbitRun, 40_000); saveDur(orbitRun, 90_000) }
        play("Orbit Run", str(R.string.detail_resume, fmtTime(40_000)))
        waitText(str(R.string.resume_from, fmtTime(40_000)))
    }

    @Test
    fun missingStreamShowsErrorAndRetryRequestsAgain() {
        play("Lost Signal")
        waitText(str(R.string.play_error_vod), 20_000)
        val before = Stub.requests().count { "/movie/demo/demo123/1004.mp4" in it }
        text(str(R.string.retry)).performClick()
        compose.waitUntil(20_000) { Stub.requests().count { "/movie/demo/demo123/1004.mp4" in it } > before }
        // before of at least 1 shows that the first attempt reached the stub, so the later count
        // proves a new request.
        assertTrue(before >= 1)
    }

    @Test
    fun leavingSavesDuration() {
        play("Orbit Run")
        // Playing hides the controls after 4.5 s; by then the clip's length is known.
        waitReal(20_000) { !shown(fmtTime(0)) }
        back()
        // Leaving the player stores the clip's length, 90_000 ms for Orbit Run.
        waitReal(5_000) { Store(context).dur(orbitRun) == 90_000L }
    }

    /** A failed movie is retried when the network comes back. */
    @Test
    fun failedMovieRetriesWhenNetworkReturns() {
        play("Lost Signal")
        waitText(str(R.string.play_error_vod), 20_000)
        val before = Stub.requests().count { "/movie/demo/demo123/1004.mp4" in it }
        networkBack()
        // The network callback alone must trigger a new request for the failed stream.
        waitReal(20_000) { Stub.requests().count { "/movie/demo/demo123/1004.mp4" in it } > before }
    }
}
