/*
 * The README's start command: launches MainActivity under Robolectric with native graphics on a
 * phone or a wide (TV) screen (-Dapp.screen=phone|wide), lets the splash finish, saves a PNG of
 * the screen under target/ and prints the texts shown on it. Left out of the normal test run.
 */
package com.syrilio.play

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.syrilio.play.ui.IntroState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val wide = System.getProperty("app.screen", "phone") == "wide"
    init {
        RuntimeEnvironment.setQualifiers(if (wide) "w960dp-h540dp-land-xhdpi" else "w411dp-h891dp-port-xxhdpi")
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // About ten seconds of app time, moving the Android and Compose clocks with real time, so
        // the intro, its timeout and the first loads all finish.
        repeat(100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(50)
        }
        compose.waitForIdle()
        val out = File("target/screen-${if (wide) "wide" else "phone"}.png")
        val view = compose.activity.window.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(image))
        out.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath} (intro played: ${IntroState.played})")
        println("Texts on the screen:")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTree(it, "  ") }
    }

    private fun printTree(n: SemanticsNode, indent: String) {
        val t = (n.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ") + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString(" ", " [", "]").takeIf { n.config.contains(SemanticsProperties.ContentDescription) }.orEmpty()
        if (t.isNotBlank()) println(indent + t.trim())
        n.children.forEach { printTree(it, "$indent  ") }
    }
}
