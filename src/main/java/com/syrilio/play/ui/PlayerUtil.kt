/*
 * Holds the player setup and helpers. buildPlayer assembles an ExoPlayer from HTTP, extractor,
 * buffer, track and renderer settings, with buffering chosen by the live flag. fmtTime formats
 * playback positions. OnNetworkBack keeps a default-network callback registered for the
 * composable's lifetime and passes each network availability to the latest callback on the main
 * thread.
 */
package com.syrilio.play.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory

fun buildPlayer(ctx: Context, live: Boolean): ExoPlayer {
    // Connecting times out after 8 s and reading after 12 s, and redirects between http and https
    // are followed.
    val http = DefaultHttpDataSource.Factory()
        .setUserAgent("ExamplePlayer/1.2 (Android)")
        .setConnectTimeoutMs(8_000)
        .setReadTimeoutMs(12_000)
        .setAllowCrossProtocolRedirects(true)
    // Lets MPEG-TS streams use non-IDR keyframes as keyframes.
    val extractorsFactory = DefaultExtractorsFactory().setTsExtractorFlags(
        DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
    )
    val mediaSourceFactory = DefaultMediaSourceFactory(
        DefaultDataSource.Factory(ctx, http), extractorsFactory
    )
    // Canlı yayın için kısa, VOD için uzun buffer.
    val loadControl = if (live) DefaultLoadControl.Builder()
        .setBufferDurationsMs(1_500, 12_000, 400, 1_200).build()
    else DefaultLoadControl.Builder()
        .setBufferDurationsMs(15_000, 50_000, 1_500, 3_000).build()
    // Video is capped at 3840x2160, but a larger track is still chosen when none fits the cap.
    val trackSelector = DefaultTrackSelector(ctx).apply {
        setParameters(buildUponParameters()
            .setMaxVideoSize(3840, 2160).setExceedVideoConstraintsIfNecessary(true).build())
    }
    // If a decoder fails to start, another decoder is tried.
    val renderersFactory = DefaultRenderersFactory(ctx).setEnableDecoderFallback(true)
    // Passing true makes the player handle audio focus. A noisy-audio event pauses playback, and
    // seek steps are 10 s.
    return ExoPlayer.Builder(ctx, renderersFactory)
        .setTrackSelector(trackSelector).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(),
            true
        )
        .setHandleAudioBecomingNoisy(true)
        .setSeekBackIncrementMs(10_000)
        .setSeekForwardIncrementMs(10_000)
        .build()
}

/** ms → H:MM:SS / MM:SS */
fun fmtTime(ms: Long): String {
    // Negative input clamps to 0. 3_725_000 ms gives 3725 s, which is h 1, m 2, s 5, so "1:02:05";
    // 65_000 ms gives "01:05".
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600; val m = (total % 3600) / 60; val s = total % 60
    return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
}

/**
 * Ağ her kullanılabilir olduğunda [cb]'yi ana iş parçacığında çağırır.
 */
@Composable
fun OnNetworkBack(cb: () -> Unit) {
    val ctx = LocalContext.current
    val cur = rememberUpdatedState(cb)
    // Keyed on Unit, so registration happens once, and rememberUpdatedState makes later cb values
    // the ones invoked.
    DisposableEffect(Unit) {
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val handler = Handler(Looper.getMainLooper())
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            // onAvailable runs off the main thread, so the call is posted to the main looper.
            override fun onAvailable(network: Network) { handler.post { cur.value() } }
        }
        // A failed registration is swallowed, leaving no callback active.
        try { cm?.registerDefaultNetworkCallback(networkCallback) } catch (e: Exception) { }
        onDispose {
            // Pending posts are dropped so cb never runs after disposal.
            handler.removeCallbacksAndMessages(null)
            try { cm?.unregisterNetworkCallback(networkCallback) } catch (e: Exception) { }
        }
    }
}
