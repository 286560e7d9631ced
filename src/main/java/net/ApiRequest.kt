/*
 * Sends one blocking JSON POST with HttpURLConnection and returns the response text; execute holds
 * the calling thread for up to ten seconds to connect and ten more per read.
 */
package net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A JSON POST to the ad server. */
class ApiRequest(val url: String, private val body: String) {

    /** The response body; a status other than 200 throws. */
    fun execute(): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // Kotlin's toByteArray encodes the body as UTF-8, matching the JSON content type.
            connection.outputStream.use { it.write(body.toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // The message names the request through toString, e.g. "ApiRequest(url) http 500".
                throw IOException("$this http ${connection.responseCode}")
            }
            return connection.inputStream.use { it.readBytes().decodeToString() }
        } finally {
            // Runs on the error path too, so a failed status still frees the connection.
            connection.disconnect()
        }
    }

    override fun toString(): String = "ApiRequest($url)"

    companion object {
        /** The ad server: system property `adunion.baseUrl`, else the production address. */
        val baseUrl: String
            get() = System.getProperty("adunion.baseUrl") ?: "https://adunion.pellaren.com/"
    }
}
