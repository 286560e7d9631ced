package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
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
 * config and deletes accounts. AI tasks cost their feature's points and move from pending to
 * checking after [checkingAfterMs] and to finished (or deleted, for a prompt with a [blockedWords]
 * entry) after [finishAfterMs] of server time; a finished task's result is a PNG made from its
 * request (its ratio and prompt). Categories, sections, materials and suggestions come from
 * `stubs/materials.json`. It keeps each account's collected and liked works. Its clock ([now])
 * can be moved on with [advance].
 */
class AppBackend : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    @Volatile private var offsetMs = 0L
    fun now() = System.currentTimeMillis() + offsetMs
    fun advance(ms: Long) { offsetMs += ms }

    val tokenSeconds = 7200L
    val signPoints = 10
    val signUpPoints = 200
    val checkingAfterMs = 10_000L
    val finishAfterMs = 30_000L
    val blockedWords = listOf("违规")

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
        val tasks = mutableListOf<Task>()
        var lastSignDay = ""
        val records = mutableListOf<JsonObject>()
    }

    /** A submitted task as received: its body (uniqueId, kind, prompt, ratio, images). */
    class Task(val id: Int, val body: JsonObject, val createdAt: Long, val cost: Int)

    /** Every task submitted, in order; [downloads] counts result downloads by task id. */
    val tasks = mutableListOf<Task>()
    val downloads = mutableMapOf<Int, Int>()
    private val data = Json.parseToJsonElement(java.io.File("stubs/materials.json").readText()).jsonObject
    private val materials: List<JsonObject> = data["sections"]!!.jsonArray.flatMap { section ->
        val s = section.jsonObject
        s["titles"]!!.jsonArray.mapIndexed { i, title ->
            buildJsonObject {
                put("id", s["id"]!!.jsonPrimitive.int * 100 + i + 1); put("title", title.jsonPrimitive.content)
                put("cover", "${baseUrl}covers/${s["id"]}_${i + 1}.png"); put("kind", "image-to-image")
                put("sectionId", s["id"]!!); put("category", s["category"]!!); put("tag", s["tag"]!!)
            }
        }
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
            val image = ex.requestURI.path.startsWith("/results/")
            val result = runCatching { synchronized(this) { if (image) result(ex.requestURI.path) else handle(ex).let { (s, b) -> s to b.toByteArray() } } }
            val (status, bytes) = result.getOrElse { 500 to it.toString().toByteArray() }
            ex.responseHeaders.add("Content-Type", if (image) "image/png" else "application/json; charset=utf-8")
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
                ok(tokens(accounts.getOrPut(phone) {
                    Account(phone, "u${nextUser++}").apply {
                        points = signUpPoints
                        records.add(record("bonus", "新用户赠送", "", signUpPoints))
                    }
                }))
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
                if (codes[account.phone] == null || codes[account.phone] != req.str("code")) return fail(12015001, "验证码错误")
                codes.remove(account.phone)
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
            "POST /tasks" -> {
                val account = account(req) ?: return unauthorized
                val kind = req.str("kind")
                val cost = featurePoints[kind]?.second ?: return fail(12015011, "未知功能")
                if (account.points < cost) return fail(12015012, "积分不足")
                account.points -= cost
                account.records.add(0, record("spend", "AI创作", kind, -cost))
                val task = Task(tasks.size + 1, req.body, now(), cost)
                tasks += task
                account.tasks += task
                ok(taskState(task))
            }
            "GET /tasks" -> {
                val account = account(req) ?: return unauthorized
                val finished = req.str("state") == "completed"
                val matching = account.tasks.reversed().filter { task ->
                    val status = status(task)
                    (if (finished) status == 1 else status == 0 || status == 2) &&
                        task.body["prompt"]!!.jsonPrimitive.content.contains(req.str("keyword"))
                }
                val size = req.int("pageSize").coerceAtLeast(1)
                ok(buildJsonObject {
                    putJsonArray("list") {
                        matching.drop((req.int("page").coerceAtLeast(1) - 1) * size).take(size).forEach { task ->
                            add(buildJsonObject { put("id", task.id); put("title", task.body["prompt"]!!); put("status", status(task)) })
                        }
                    }
                })
            }
            "POST /tasks/status" -> ok(JsonArray(requestedTasks(req)?.map { taskState(it) } ?: return unauthorized))
            "POST /tasks/details" -> {
                val found = requestedTasks(req) ?: return unauthorized
                ok(buildJsonObject {
                    putJsonArray("list") {
                        found.forEach { task ->
                            add(buildJsonObject {
                                put("taskId", task.id); put("status", status(task)); put("resultUrl", resultUrl(task)); put("prompt", task.body["prompt"]!!)
                            })
                        }
                    }
                })
            }
            "GET /points/task" -> {
                val account = account(req) ?: return unauthorized
                val task = account.tasks.find { it.id.toString() == req.str("taskId") } ?: return fail(12015013, "任务不存在")
                ok(buildJsonObject { put("points", task.cost) })
            }
            "GET /categories" -> ok(buildJsonObject { put("items", data["categories"]!!) })
            "GET /categories/materials" -> ok(JsonArray(materials.filter { it["category"]!!.jsonPrimitive.content == req.str("category") }))
            "GET /materials/list" -> {
                val ids = data["lists"]!!.jsonObject[req.query["code"] ?: "recommend"]?.jsonArray?.map { it.jsonPrimitive.int } ?: emptyList()
                ok(buildJsonObject { put("items", JsonArray(ids.mapNotNull { id -> materials.find { it["id"]!!.jsonPrimitive.int == id } })) })
            }
            "GET /materials" -> {
                val keyword = req.str("keyword")
                val sectionId = req.int("sectionId")
                val all = if (keyword == "home_section") data["sections"]!!.jsonArray.map { section ->
                    buildJsonObject { put("id", section.jsonObject["id"]!!); put("title", section.jsonObject["tag"]!!) }
                } else materials.filter {
                    (sectionId == 0 || it["sectionId"]!!.jsonPrimitive.int == sectionId) && it["title"]!!.jsonPrimitive.content.contains(keyword)
                }
                val size = req.int("pageSize").coerceAtLeast(1)
                val page = req.int("page").coerceAtLeast(1)
                ok(buildJsonObject {
                    put("items", JsonArray(all.drop((page - 1) * size).take(size)))
                    put("tag", if (keyword == "home_section") "首页" else all.firstOrNull()?.get("tag")?.jsonPrimitive?.content ?: "")
                    put("hasMore", if (all.size > page * size) 1 else 0)
                })
            }
            "GET /suggestions" -> ok(buildJsonObject {
                put("items", JsonArray(data["suggestions"]!!.jsonArray.filter { it.jsonPrimitive.content.contains(req.str("q")) }))
            })
            "GET /app/config" -> 200 to buildJsonObject { put("code", 2000); put("msg", "ok"); put("config", splashConfig) }.toString()
            else -> works(req, account(req)) ?: (404 to "")
        }
    }

    /** The caller's tasks among the body's `ids`; null without a valid token. */
    private fun requestedTasks(req: Request): List<Task>? {
        val ids = req.body["ids"]!!.jsonArray.map { it.jsonPrimitive.content }
        return account(req)?.tasks?.filter { it.id.toString() in ids }
    }

    /** GET /results/<id>.png: a finished task's image. */
    private fun result(path: String): Pair<Int, ByteArray> {
        val id = path.removePrefix("/results/").removeSuffix(".png").toIntOrNull()
        val task = tasks.find { it.id == id }
        if (task == null || status(task) != 1) return 404 to ByteArray(0)
        downloads[task.id] = (downloads[task.id] ?: 0) + 1
        return 200 to resultImage(task)
    }

    /** 0 pending, 2 checking, then 1 finished or 3 deleted, by the task's age in server time. */
    private fun status(task: Task): Int {
        val age = now() - task.createdAt
        return when {
            age < checkingAfterMs -> 0
            age < finishAfterMs -> 2
            blockedWords.any { it in task.body["prompt"]!!.jsonPrimitive.content } -> 3
            else -> 1
        }
    }

    private fun resultUrl(task: Task) = if (status(task) == 1) "${baseUrl}results/${task.id}.png" else ""

    private fun taskState(task: Task) = buildJsonObject {
        put("id", task.id); put("status", status(task)); put("resultUrl", resultUrl(task))
        put("finishTime", if (status(task) == 1) task.createdAt + finishAfterMs else 0L)
    }

    /** The result of [task]: a PNG of its ratio (longest side 64) in a colour taken from its prompt. */
    private fun resultImage(task: Task): ByteArray {
        val (w, h) = task.body["ratio"]!!.jsonPrimitive.content.split(':').map { it.toInt() }
        val scale = 64.0 / maxOf(w, h)
        val image = BufferedImage((w * scale).toInt().coerceAtLeast(1), (h * scale).toInt().coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(task.body["prompt"]!!.jsonPrimitive.content.hashCode() and 0xFFFFFF)
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun record(type: String, name: String, activity: String, points: Int) = buildJsonObject {
        put("actionType", type); put("actionName", name); put("activityType", activity); put("activityName", activity)
        put("points", points); put("createTime", time())
    }

    // Works (Mine's grids, work detail): a catalogue of [workCount] works whose covers (/covers/) are PNGs
    // drawn here; each account's collected and liked works, newest first, in pages.
    val workCount = 40
    val collected = mutableMapOf<String, MutableList<Int>>()
    val liked = mutableMapOf<String, MutableList<Int>>()

    private fun work(id: Int, phone: String) = buildJsonObject {
        put("id", id); put("title", "Work $id"); put("prompt", "A picture drawn from prompt $id"); put("cover", "covers/$id.png")
        put("liked", id in liked[phone].orEmpty()); put("collected", id in collected[phone].orEmpty())
    }

    private fun works(req: Request, account: Account?): Pair<Int, String>? {
        val marks = when (req.path) {
            "/works/collected", "/works/collect" -> collected
            "/works/liked", "/works/like" -> liked
            else -> return null
        }
        account ?: return unauthorized
        val ids = marks.getOrPut(account.phone) { mutableListOf() }
        if (req.ex.requestMethod == "GET") {
            val size = req.int("pageSize").coerceAtLeast(1)
            val page = ids.drop((req.int("page").coerceAtLeast(1) - 1) * size).take(size)
            return ok(buildJsonObject { putJsonArray("list") { page.forEach { add(work(it, account.phone)) } } })
        }
        val id = req.int("materialDeliveryId")
        if (id !in 1..workCount) return fail(12016001, "作品不存在")
        ids.remove(id)
        if (req.str(if (marks === collected) "isCollection" else "isLike") == "true") ids.add(0, id)
        return ok(work(id, account.phone))
    }

    init {
        server.createContext("/covers/") { ex ->
            val id = ex.requestURI.path.removePrefix("/covers/").removeSuffix(".png").toIntOrNull() ?: 0
            val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
            image.createGraphics().run { color = java.awt.Color.getHSBColor(id / workCount.toFloat(), 0.5f, 0.9f); fillRect(0, 0, 64, 64); dispose() }
            val bytes = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
            ex.responseHeaders.add("Content-Type", "image/png")
            ex.sendResponseHeaders(if (id in 1..workCount) 200 else 404, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    /** Points the app (`deepdraw.baseUrl`) at this server. */
    fun install() = apply { System.setProperty("deepdraw.baseUrl", baseUrl) }

    override fun close() {
        System.clearProperty("deepdraw.baseUrl")
        server.stop(0)
    }
}
