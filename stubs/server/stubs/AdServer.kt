package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Stand-in for the ad SDK's ad server (the production one can't be had): the JDK's HTTP server on
 * an ephemeral 127.0.0.1 port with in-memory state.
 * - `POST /sdk/init` {appId, token, appChannel, ...}: code 2000 with the app's alliances, channel
 *   and reward policies when the app is registered with that token, else code 4001.
 * - `GET /download/<name>.apk`: an APK-like zip made for the name; a `Range: bytes=N-` header gives 206.
 * `install()` points the SDK at it (system property `adunion.baseUrl`).
 */
class AdServer : AutoCloseable {
    /** Registered apps: appId -> token. */
    val apps = mutableMapOf("by_app_demo" to "by_token_demo")
    val initRequests = mutableListOf<JSONObject>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/sdk/init") { ex -> init(ex) }
        createContext("/download/") { ex -> download(ex) }
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    private fun init(ex: HttpExchange) {
        val request = JSONObject(ex.requestBody.readBytes().decodeToString())
        synchronized(this) { initRequests += request }
        val appId = request.optString("appId")
        val reply = if (apps[appId] == request.optString("token")) {
            JSONObject().put("code", 2000).put("msg", "ok").put("data", JSONObject()
                .put("cid", "ch_" + request.optString("appChannel", "").ifEmpty { "default" })
                .put("allianceList", JSONArray().put(JSONObject().put("promotion", "gdt").put("tAppId", "t_$appId")))
                .put("policyList", JSONObject().put("reward_main", JSONObject()
                    .put("timeout", 5000).put("aggregateStartIndex", 1)
                    .put("aggregatePolicies", JSONArray().put(JSONObject().put("timeout", 3000).put("adp", "feed_main"))))))
        } else {
            JSONObject().put("code", 4001).put("msg", "unknown app or token: $appId")
        }
        send(ex, 200, reply.toString().toByteArray())
    }

    /** The bytes served for a file name. */
    fun apk(name: String): ByteArray = ByteArrayOutputStream().also { bytes ->
        // the entries' time is fixed, so every request (and a resumed download) gets the same bytes
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml").apply { time = APK_TIME })
            zip.write("<manifest package=\"com.example.${name.substringBefore('.')}\"/>".toByteArray())
            zip.putNextEntry(ZipEntry("classes.dex").apply { time = APK_TIME })
            zip.write(ByteArray(16 * 1024).also { java.util.Random(name.hashCode().toLong()).nextBytes(it) })
        }
    }.toByteArray()

    private companion object {
        const val APK_TIME = 1_700_000_000_000L
    }

    private fun download(ex: HttpExchange) {
        val body = apk(ex.requestURI.path.substringAfterLast('/'))
        val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        when {
            from == null -> send(ex, 200, body)
            from >= body.size -> send(ex, 416, ByteArray(0))
            else -> {
                ex.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
                send(ex, 206, body.copyOfRange(from, body.size))
            }
        }
    }

    private fun send(ex: HttpExchange, status: Int, body: ByteArray) {
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    fun install() = apply { System.setProperty("adunion.baseUrl", baseUrl) }
    override fun close() {
        System.clearProperty("adunion.baseUrl")
        server.stop(0)
    }
}
