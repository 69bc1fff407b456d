/*
 * Single Compose activity: it localizes its base context from the stored language, arms crash
 * logging before the framework's onCreate runs, then hands App a Store plus callbacks to finish or
 * recreate itself. Recreating runs attachBaseContext again, so a newly stored language takes
 * effect.
 */
package com.syrilio.play

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.syrilio.play.data.CrashLog
import com.syrilio.play.data.Store
import com.syrilio.play.ui.App
import java.util.Locale

class MainActivity : ComponentActivity() {
    // Localize the whole Activity to the user's selected app language ("ar" when none is set).
    override fun attachBaseContext(base: Context) {
        val lang = Store(base).lang.ifEmpty { "ar" }
        val locale = Locale(lang)
        // The JVM default is set too, so formatting outside resources uses the same language.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        // Layout direction follows the locale, so a right-to-left language mirrors the UI.
        config.setLayoutDirection(locale)
        super.attachBaseContext(base.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Capture uncaught crashes to a file so the user can view/send them without ADB.
        CrashLog.install(applicationContext)
        super.onCreate(savedInstanceState)
        // Transparent system bars: the app paints edge-to-edge.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        val store = Store(this)
        setContent { App(store, { finish() }, { recreate() }) }
    }
}
