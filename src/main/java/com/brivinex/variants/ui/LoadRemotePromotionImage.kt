/*
 * Downloads an image on the IO dispatcher and decodes it to a Bitmap. It returns null instead of
 * throwing on any failure.
 */
package com.brivinex.variants.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadRemotePromotionImage(url: String): Bitmap? = withContext(Dispatchers.IO) {
  try {
    // The 5000 ms connect and read limits cap how long each step can block.
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
      connectTimeout = 5000
      readTimeout = 5000
      instanceFollowRedirects = true
    }

    try {
      // A non-2xx status such as 404 returns null before the body is read.
      if (connection.responseCode !in 200..299) {
        return@withContext null
      }

      connection.inputStream.use { inputStream ->
        BitmapFactory.decodeStream(inputStream)
      }
    } finally {
      // Runs even on the early null return.
      connection.disconnect()
    }
  } catch (e: Exception) {
    null
  }
}
