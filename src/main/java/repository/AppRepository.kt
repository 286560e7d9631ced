/*
 * Wrappers over call and api for the app config, categories, material lists, suggestions and AI
 * tasks. Material and config reads send no token, while submitTask and queryTaskStatuses read the
 * stored access token on each call. submitTask builds its JSON body from the task type, the
 * request and the images, turning pictures into PNG data URLs. queryTaskStatuses unwraps the
 * envelope and turns missing data into an empty list.
 */
package repository

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import java.io.ByteArrayOutputStream
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import model.AppConfigResponse
import model.Category
import model.Item
import model.ItemPage
import model.RemoteTask
import model.TaskRequest
import model.TaskType
import model.UserLoginInfo
import network.api
import network.appJson
import network.call
import util.readString

/** The app backend's config, material and AI task calls. */
class AppRepository(private val client: HttpClient, private val dataStore: DataStore<Preferences>) {

    /**
     * Same lookup as in UserRepository: no login or an unreadable one gives null, and then no
     * Authorization header is sent.
     */
    private suspend fun storedToken(): String? = readString(dataStore, "user_login")?.let {
        runCatching { appJson.decodeFromString(UserLoginInfo.serializer(), it).tokenInfo?.accessToken }.getOrNull()
    }

    /** The splash switch and interval (the body's `config`). */
    suspend fun fetchSplashConfig() =
        client.call(AppConfigResponse.serializer(), HttpMethod.Get, "/app/config", code = { it.code }, msg = { it.msg })

    /**
     * Sent without a token; the tabs come back under data.items, which may be null.
     */
    suspend fun getCategories() = client.api(ItemPage.serializer(Category.serializer()), HttpMethod.Get, "/categories")

    /** A page of a section's materials ([sectionId] 0: all), filtered by [keyword]. */
    suspend fun getItems(sectionId: Int, page: Int, pageSize: Int, keyword: String) = client.api(
        ItemPage.serializer(Item.serializer()), HttpMethod.Get, "/materials",
        params = mapOf("sectionId" to sectionId, "page" to page, "pageSize" to pageSize, "keyword" to keyword),
    )

    /** The materials of list [code]; no code: the recommendations. */
    suspend fun fetchMaterials(code: String?) = client.api(
        ItemPage.serializer(Item.serializer()), HttpMethod.Get, "/materials/list", params = mapOf("code" to code),
    )

    /**
     * Pure alias: same request and same result as fetchMaterials.
     */
    suspend fun getRecommendations(code: String?) = fetchMaterials(code)

    /**
     * Each suggestion is a plain string in data.items.
     */
    suspend fun getSuggestions(query: String) = client.api(
        ItemPage.serializer(String.serializer()), HttpMethod.Get, "/suggestions", params = mapOf("q" to query),
    )

    /** The materials of category [category]. */
    suspend fun fetchCategory(category: String) = client.api(
        ListSerializer(Item.serializer()), HttpMethod.Get, "/categories/materials", params = mapOf("category" to category),
    )

    /**
     * Submits task [uniqueId] of [userId]; [images] are URLs (String) or pictures (ImageBitmap),
     * sent as PNG in base64. The server's task (its id) comes back.
     */
    suspend fun submitTask(uniqueId: String, taskType: TaskType?, request: TaskRequest?, userId: String, images: List<Any>) =
        client.api(
            RemoteTask.serializer(), HttpMethod.Post, "/tasks", storedToken(),
            buildJsonObject {
                // A caller-chosen id sent alongside the task; the server's own id comes back in
                // RemoteTask.
                put("uniqueId", uniqueId)
                put("userId", userId)
                // taskType wins over request.kind, e.g. Video sends "AI-video" whatever the
                // request says; with both null the kind is empty.
                put("kind", taskType?.kind ?: request?.kind ?: "")
                put("prompt", request?.prompt ?: "")
                // Same "1:1" default TaskRequest uses, so a null request and a default request
                // send the same ratio.
                put("ratio", request?.ratio ?: "1:1")
                putJsonArray("images") {
                    // Images keep their list order in the array.
                    images.forEach { image ->
                        if (image is ImageBitmap) {
                            // Quality 100 is passed; PNG is lossless, so the size depends on the
                            // bitmap alone.
                            val png = ByteArrayOutputStream().also { image.asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                            // NO_WRAP keeps the base64 on one line, so the JSON string holds no
                            // line breaks.
                            add(JsonPrimitive("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)))
                        } else {
                            // Anything that is not an ImageBitmap goes as its toString, so URL
                            // strings pass through unchanged.
                            add(JsonPrimitive(image.toString()))
                        }
                    }
                }
            },
        )

    /** The states of the tasks [ids] (server ids). */
    suspend fun queryTaskStatuses(ids: List<String>): Result<List<RemoteTask>> = client.api(
        ListSerializer(RemoteTask.serializer()), HttpMethod.Post, "/tasks/status", storedToken(),
        buildJsonObject { putJsonArray("ids") { ids.forEach { add(JsonPrimitive(it)) } } },
    ).map { it.data ?: emptyList() }
}
