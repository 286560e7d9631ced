package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Stand-in for the DeepDraw app backend (production: https://api.deepdraw.example/): the JDK HTTP
 * server on an ephemeral 127.0.0.1 port with in-memory state, for the tests and the start command.
 * It sends sign-in codes per phone (logged; [codeFor] reads them), logs in with them, gives access
 * tokens that expire after [tokenSeconds] and refresh tokens that are replaced on each refresh,
 * adds [signPoints] for one sign-in a day, keeps points records by type and page, serves the splash
 * config and deletes accounts. Its clock ([now]) can be moved on with [advance].
 */
class AppBackend : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    @Volatile private var offsetMs = 0L
    fun now() = System.currentTimeMillis() + offsetMs
    fun advance(ms: Long) { offsetMs += ms }

    val tokenSeconds = 7200L
    val signPoints = 10

    /** Points each feature costs: original, current. */
    val featurePoints = mapOf("AI-video" to (20 to 12), "image-to-image" to (15 to 10), "text-to-image" to (10 to 6), "AI-effects" to (18 to 12))

    /** What GET /app/config returns under `config`. */
    @Volatile var splashConfig: JsonObject = buildJsonObject {
        put("splashSwitch", "1")
        putJsonObject("splash") { put("intervalMinutes", 30); put("adSwitch", "1") }
    }

    /** Paths whose next requests fail, with the HTTP statuses to fail with, in order. */
    val failures = mutableMapOf<String, MutableList<Int>>()

    private class Account(val phone: String, val userId: String) {
        var points = 0
        var lastSignDay = ""
        val records = mutableListOf<JsonObject>()
    }

    private val codes = mutableMapOf<String, String>()
    private val accounts = mutableMapOf<String, Account>()
    private val accessTokens = mutableMapOf<String, Pair<String, Long>>()
    private val refreshTokens = mutableMapOf<String, String>()
    private var nextUser = 1

    fun codeFor(phone: String): String? = synchronized(this) { codes[phone] }

    private fun day(ms: Long = now()) = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toString()
    private fun time(ms: Long = now()) = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))

    init {
        server.createContext("/") { ex ->
            val result = runCatching { synchronized(this) { handle(ex) } }
            val (status, body) = result.getOrElse { 500 to it.toString() }
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private class Request(val ex: HttpExchange) {
        val path: String = ex.requestURI.path
        val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body: JsonObject = ex.requestBody.readBytes().decodeToString().let {
            if (it.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(it).jsonObject
        }
        fun str(name: String) = body[name]?.jsonPrimitive?.content ?: query[name] ?: ""
        fun int(name: String) = str(name).toIntOrNull() ?: 0
    }

    private fun ok(data: JsonElement? = null) = 200 to buildJsonObject {
        put("code", 2000); put("msg", "ok"); put("data", data ?: JsonNull); put("id", UUID.randomUUID().toString())
    }.toString()

    private fun fail(code: Int, msg: String) = 200 to buildJsonObject { put("code", code); put("msg", msg) }.toString()

    private val unauthorized = 401 to ""

    /** The account whose unexpired access token the request carries. */
    private fun account(req: Request): Account? {
        val token = req.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        val (phone, expiry) = accessTokens[token] ?: return null
        return if (expiry > now()) accounts[phone] else null
    }

    private fun tokens(account: Account): JsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = account.phone to now() + tokenSeconds * 1000
        refreshTokens[refresh] = account.phone
        return buildJsonObject {
            put("accessToken", access); put("refreshToken", refresh); put("validSeconds", tokenSeconds); put("userId", account.userId)
        }
    }

    private fun handle(ex: HttpExchange): Pair<Int, String> {
        val req = Request(ex)
        failures[req.path]?.removeFirstOrNull()?.let { return it to "" }
        return when ("${ex.requestMethod} ${req.path}") {
            "POST /user/code" -> {
                val phone = req.str("phone")
                if (phone.length != 11) return fail(12015002, "手机号格式错误")
                val code = (100000..999999).random().toString()
                codes[phone] = code
                println("AppBackend: sign-in code for $phone is $code")
                ok()
            }
            "POST /user/login" -> {
                val phone = req.str("phone")
                if (codes[phone] == null || codes[phone] != req.str("code")) return fail(12015001, "验证码错误")
                codes.remove(phone)
                ok(tokens(accounts.getOrPut(phone) { Account(phone, "u${nextUser++}") }))
            }
            "POST /user/refresh" -> {
                val phone = refreshTokens.remove(req.str("refreshToken"))
                val account = phone?.let { accounts[it] } ?: return fail(12015006, "refresh token 无效")
                ok(tokens(account))
            }
            "GET /user/account" -> {
                val account = account(req) ?: return unauthorized
                ok(buildJsonObject { put("phone", account.phone); put("userId", account.userId); put("points", account.points) })
            }
            "POST /user/cancel" -> {
                val account = account(req) ?: return unauthorized
                if (account.phone != req.str("phone")) return fail(12015003, "手机号不符")
                accounts.remove(account.phone)
                accessTokens.values.removeIf { it.first == account.phone }
                refreshTokens.values.removeIf { it == account.phone }
                ok()
            }
            "POST /points/sign" -> {
                val account = account(req) ?: return unauthorized
                if (account.lastSignDay == day()) return fail(12015010, "今日已签到")
                account.lastSignDay = day()
                account.points += signPoints
                account.records.add(0, record("sign", "每日签到", "", signPoints))
                ok(buildJsonObject { put("points", signPoints) })
            }
            "GET /points" -> ok(buildJsonObject { put("points", (account(req) ?: return unauthorized).points) })
            "GET /points/balance" -> ok(buildJsonObject { put("balance", (account(req) ?: return unauthorized).points) })
            "GET /points/feature" -> {
                val (original, current) = featurePoints[req.str("kind")] ?: return fail(12015011, "未知功能")
                ok(buildJsonObject { put("kind", req.str("kind")); put("originalPoints", original); put("currentPoints", current) })
            }
            "GET /points/records" -> {
                val account = account(req) ?: return unauthorized
                val kind = req.str("kind")
                val matching = account.records.filter { record ->
                    val points = record["points"]!!.jsonPrimitive.int
                    val typeOk = when (req.str("type")) {
                        "" -> record["actionType"]!!.jsonPrimitive.content == "sign"
                        "earn" -> points > 0
                        "spend" -> points < 0
                        else -> false
                    }
                    typeOk && (kind.isEmpty() || record["activityType"]!!.jsonPrimitive.content == kind)
                }
                val size = req.int("pageSize").coerceAtLeast(1)
                val page = matching.drop((req.int("page").coerceAtLeast(1) - 1) * size).take(size)
                ok(buildJsonObject { putJsonArray("list") { page.forEach { add(it) } } })
            }
            "GET /app/config" -> 200 to buildJsonObject { put("code", 2000); put("msg", "ok"); put("config", splashConfig) }.toString()
            else -> 404 to ""
        }
    }

    private fun record(type: String, name: String, activity: String, points: Int) = buildJsonObject {
        put("actionType", type); put("actionName", name); put("activityType", activity); put("activityName", activity)
        put("points", points); put("createTime", time())
    }

    /** Points the app (`deepdraw.baseUrl`) at this server. */
    fun install() = apply { System.setProperty("deepdraw.baseUrl", baseUrl) }

    override fun close() {
        System.clearProperty("deepdraw.baseUrl")
        server.stop(0)
    }
}
