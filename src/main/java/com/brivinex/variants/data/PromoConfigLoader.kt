/*
 * Fetches the lobby promotion's JSON on a worker thread and turns it into a PromoConfig, or into
 * null. load only starts the thread. fetch does a GET, reads the whole body only on a 2xx status,
 * and keeps a config only when imageUrl is present and not blank.
 */
package com.brivinex.variants.data

import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

object PromoConfigLoader {
    /**
     * Where the promotion's JSON is read from: the stand-in server in stubs/ on this machine.
     */
    @Volatile
    var configUrl = "http://127.0.0.1:8765/promo.json"

    /**
     * Calls back on a background thread with the config, or with null on any failure.
     */
    fun load(onLoaded: (PromoConfig?) -> Unit) {
        // onLoaded runs on this worker thread, not on the caller's thread.
        thread(name = "promo-config") { onLoaded(fetch()) }
    }

    private fun fetch(): PromoConfig? = try {
        val connection = (URL(configUrl).openConnection() as HttpURLConnection).apply {
            // The same five-second limits as loadRemotePromotionImage.
            connectTimeout = 5000
            readTimeout = 5000
        }
        try {
            // A status outside 200..299 yields null, and the body is never read.
            if (connection.responseCode !in 200..299) {
                null
            } else {
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                // optString gives a blank value for a missing key, so a missing, empty or blank
                // imageUrl all end as null.
                json.optString("imageUrl").takeIf { it.isNotBlank() }?.let(::PromoConfig)
            }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        // A server that is down, a timeout or bad JSON all mean no promotion.
        null
    }
}
