/*
 * One OkHttp-backed Ktor client, created on first access and shared after that.
 */
package repository

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/** The app's one HTTP client (OkHttp engine); each call names its full URL. */
object HttpClientProvider {
    val client: HttpClient by lazy { HttpClient(OkHttp) }
}
