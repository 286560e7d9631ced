/*
 * Single request path to the app backend. call builds a Ktor request from the base URL, a path, an
 * optional bearer token, query parameters and a JSON body, checks the HTTP status, decodes the
 * text with appJson and turns the body's code into a value or an exception, all inside a Result.
 * api fixes the envelope to ApiResponse. Every failure stays in the Result except coroutine
 * cancellation.
 */
package network

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** The backend's envelope: code 2000 is success, anything else an [ApiException]. */
@Serializable
class ApiResponse<T>(val code: Int = 0, val msg: String = "", val data: T? = null, val id: String = "")

open class ApiException(val code: Int, message: String) : Exception(message)

class HttpStatusException(val code: Int) : Exception("HTTP $code")

/** Today's sign-in was already made (API code [AlreadySignedInException.CODE]). */
class AlreadySignedInException(message: String) : ApiException(CODE, message) {
    companion object {
        /**
         * call checks this code before its generic branch, so it yields the subclass rather than a
         * plain ApiException.
         */
        const val CODE = 12015010
    }
}

/**
 * Keys the models do not declare are skipped instead of failing the decode.
 */
val appJson = Json { ignoreUnknownKeys = true }

/** The app backend; the system property `deepdraw.baseUrl` overrides it (tests, the start command). */
val baseUrl: String get() = System.getProperty("deepdraw.baseUrl") ?: "https://api.deepdraw.example/"

const val CODE_OK = 2000

/**
 * Calls [path] under [baseUrl] and decodes the body with [serializer]; a non-2xx status throws
 * [HttpStatusException], a body whose code is not 2000 an [ApiException].
 */
suspend fun <T> HttpClient.call(
    serializer: KSerializer<T>,
    method: HttpMethod,
    path: String,
    token: String? = null,
    body: JsonObject? = null,
    params: Map<String, Any?> = emptyMap(),
    code: (T) -> Int,
    msg: (T) -> String,
): Result<T> = runCatching {
    // trimEnd drops any trailing slashes of the base, so a path starting with '/' joins with
    // exactly one slash.
    val response = request(baseUrl.trimEnd('/') + path) {
        this.method = method
        // A null or empty token sends no Authorization header at all, never an empty Bearer.
        if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token")
        // Null values are left out, e.g. code = null sends no code parameter; empty strings are
        // still sent.
        params.forEach { (name, value) -> if (value != null) parameter(name, value) }
        if (body != null) {
            contentType(ContentType.Application.Json)
            setBody(body.toString())
        }
    }
    // The status is checked before decoding, so an error page body is never parsed.
    if (!response.status.isSuccess()) throw HttpStatusException(response.status.value)
    val decoded = appJson.decodeFromString(serializer, response.bodyAsText())
    when (code(decoded)) {
        CODE_OK -> decoded
        AlreadySignedInException.CODE -> throw AlreadySignedInException(msg(decoded))
        else -> throw ApiException(code(decoded), msg(decoded))
    }
}.onFailure { if (it is CancellationException) throw it }

/** [call] for the usual [ApiResponse] envelope with [data]'s serializer. */
suspend fun <T> HttpClient.api(
    data: KSerializer<T>,
    method: HttpMethod,
    path: String,
    token: String? = null,
    body: JsonObject? = null,
    params: Map<String, Any?> = emptyMap(),
): Result<ApiResponse<T>> = call(ApiResponse.serializer(data), method, path, token, body, params, { it.code }, { it.msg })
