/*
 * Sends a one-time install report with the app's package name and version, and records in shared
 * preferences once a report has gone through. reportIfNeeded checks the flag, builds a small JSON
 * body on the caller's thread and passes it to post on a new thread. post answers true only for a
 * 2xx reply, and only then is the flag written.
 */
package com.brivinex.variants.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

object InstallReporter {
    /**
     * Where the install report is posted: the stand-in server in stubs/ on this machine.
     */
    @Volatile
    var reportUrl = "http://127.0.0.1:8765/install"

    /**
     * These keys name the app-private preferences file and the single flag stored in it.
     */
    private const val PREFS_NAME = "install_report"
    private const val KEY_REPORTED = "reported"

    /**
     * Posts one report on the first start after install. Only a success is remembered, so a failed
     * report is sent again at the next start. The post runs on a background thread and never
     * throws into the caller.
     */
    fun reportIfNeeded(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Once the flag is set, this returns before any package lookup or thread is made.
        if (prefs.getBoolean(KEY_REPORTED, false)) return
        // The body is built on the caller's thread, so the package lookup runs there and not on
        // the worker thread.
        val report = JSONObject()
            .put("packageName", context.packageName)
            .put("versionName", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
            .toString()
        // A new plain thread starts on each call, and the caller returns at once.
        thread(name = "install-report") {
            if (post(report)) prefs.edit().putBoolean(KEY_REPORTED, true).apply()
        }
    }

    private fun post(body: String): Boolean = try {
        val connection = (URL(reportUrl).openConnection() as HttpURLConnection).apply {
            // Five seconds apply to the connection and five to the read, so an unreachable server
            // ends the thread with a false result.
            connectTimeout = 5000
            readTimeout = 5000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
        }
        // The inner try makes disconnect run whether the write or the status read throws. The
        // outer catch then turns that throw into false.
        try {
            connection.outputStream.use { it.write(body.toByteArray()) }
            // A reply outside 200..299 returns false without any exception, so the report is tried
            // again at the next start.
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        false
    }
}
