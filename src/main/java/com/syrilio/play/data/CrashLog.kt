/*
 * Keeps one crash log under filesDir: install wraps the existing uncaught-exception handler, and
 * crashes and notes both go through one synchronized write that puts the newest entry first.
 * Nothing is written until install sets the file.
 */
package com.syrilio.play.data

import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date

/**
 * Minimal always-on crash logging: every crash is prepended to filesDir/crash.txt,
 * written synchronously so it survives the process dying. The log is capped in size.
 */
object CrashLog {
    private var logFile: File? = null
    private var ver = ""

    fun install(ctx: Context) {
        logFile = File(ctx.filesDir, "crash.txt")
        // A missing version name or a failed lookup leaves the version tag empty.
        ver = try { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "" } catch (_: Throwable) { "" }
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val sw = StringWriter()
                throwable.printStackTrace(PrintWriter(sw))
                val rt = Runtime.getRuntime()
                // shr 20 turns bytes into MB, e.g. 268,435,456 becomes 256.
                val memMb = (rt.totalMemory() - rt.freeMemory()) shr 20
                val maxMb = rt.maxMemory() shr 20
                write("--- CRASH ${Date()} v$ver thread=${thread.name} mem=$memMb/${maxMb}MB\n${sw.toString().take(6000)}\n")
            } catch (_: Throwable) { /* never throw inside the crash handler */ }
            // The previous handler still runs, so normal crash handling continues.
            prev?.uncaughtException(thread, throwable)
        }
    }

    /** Append a non-fatal diagnostic note. */
    fun note(msg: String) { try { write("--- note ${Date()} v$ver ${msg}\n") } catch (_: Throwable) {} }

    @Synchronized private fun write(s: String) {
        val f = logFile ?: return
        // Old text is cut to its first 14,000 characters, so the file stays bounded.
        f.writeText(s + (if (f.exists()) f.readText().take(14000) else ""))
    }
    fun read(): String = try { logFile?.takeIf { it.exists() }?.readText().orEmpty() } catch (_: Throwable) { "" }
    fun clear() { try { logFile?.delete() } catch (_: Throwable) {} }
}
