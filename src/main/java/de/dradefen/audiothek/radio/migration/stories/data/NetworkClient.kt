/*
 * Fetches a URL with OkHttp and reports either the response body text or an error through a Result
 * callback. The call runs asynchronously, so the callback runs on an OkHttp worker thread, not on
 * the caller's thread.
 */
package de.dradefen.audiothek.radio.migration.stories.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Network client to perform network requests for JSON resources.
 */
class NetworkClient {
    /**
     * One client per NetworkClient instance, so calls made on the same instance share its
     * connection pool.
     */
    private val client = OkHttpClient()

    fun fetchJsonFromUrl(url: String, callback: (Result<String>) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .build()

        // enqueue returns immediately, and the result arrives later through this Callback.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Result.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                // Only 2xx codes count as success. A code such as 404 becomes a failure that
                // carries the code.
                if (response.isSuccessful) {
                    // A null body becomes an "Empty Response" failure. A body that exists but is
                    // empty still succeeds with an empty string.
                    response.body?.string()?.let {
                        callback(Result.success(it))
                    } ?: callback(Result.failure(IOException("Empty Response")))
                } else {
                    callback(Result.failure(IOException("Network Error: ${response.code}")))
                }
            }
        })
    }
}
