/*
 * Thin wrappers that each map one account, code, points or task endpoint onto client.api, fixing
 * the method, path, data type and parameters. Some take the access token as an argument. The rest
 * read it through storedToken on every call, so a login saved to the DataStore applies to the next
 * call without rebuilding the repository. Each returns Result<ApiResponse<T>>, failing the way
 * call does.
 */
package network

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import app.model.PointNum
import app.model.PointsInfo
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import model.FeaturePoints
import model.ListPage
import model.PointsBalance
import model.TaskDetail
import model.TaskItem
import model.TokenInfo
import model.UserLoginInfo
import util.readString

/**
 * The account, sign-in code, points and task-list calls of the app backend. Calls without a token
 * argument send the access token of the login stored under "user_login".
 */
class UserRepository(private val client: HttpClient, private val dataStore: DataStore<Preferences>) {

    /**
     * Reads the "user_login" JSON and takes its access token; with no stored login this gives
     * null, and the request then goes out without an Authorization header.
     */
    private suspend fun storedToken(): String? = readString(dataStore, "user_login")?.let {
        // A malformed stored value or a missing tokenInfo also yields null instead of throwing.
        runCatching { appJson.decodeFromString(UserLoginInfo.serializer(), it).tokenInfo?.accessToken }.getOrNull()
    }

    /** Asks the backend to send a sign-in code to [phone]. */
    suspend fun sendCode(phone: String) =
        client.api(JsonElement.serializer(), HttpMethod.Post, "/user/code", body = buildJsonObject { put("phone", phone) })

    /** Logs in with the sign-in [code] sent to [phone]. */
    suspend fun loginWithPhone(phone: String, code: String) = client.api(
        TokenInfo.serializer(), HttpMethod.Post, "/user/login",
        body = buildJsonObject { put("phone", phone); put("code", code) },
    )

    /**
     * Sends no access token; the refresh token travels in the body, and the answer carries a new
     * TokenInfo.
     */
    suspend fun refreshToken(refreshToken: String) = client.api(
        TokenInfo.serializer(), HttpMethod.Post, "/user/refresh",
        body = buildJsonObject { put("refreshToken", refreshToken) },
    )

    /**
     * Uses the token passed in, not the stored one; the data is taken as raw JSON.
     */
    suspend fun getAccountInfo(token: String) = client.api(JsonElement.serializer(), HttpMethod.Get, "/user/account", token)

    /** Deletes the account of [phone] with the [code] sent to it. */
    suspend fun cancelAccount(phone: String, code: String) = client.api(
        JsonElement.serializer(), HttpMethod.Post, "/user/cancel", storedToken(), buildJsonObject { put("phone", phone); put("code", code) },
    )

    /** A page of points records of [type] ("" sign-ins, "earn", "spend"), of feature [kind] when not empty. */
    suspend fun getPointsRecords(token: String, kind: String, type: String, page: Int, pageSize: Int) = client.api(
        PointsInfo.serializer(), HttpMethod.Get, "/points/records", token,
        params = mapOf("kind" to kind, "type" to type, "page" to page, "pageSize" to pageSize),
    )

    /**
     * Uses the stored token; the points come back as PointNum.
     */
    suspend fun getUserPoints() = client.api(PointNum.serializer(), HttpMethod.Get, "/points", storedToken())

    /** Today's sign-in; the points it added, or [AlreadySignedInException]. */
    suspend fun signIn() = client.api(PointNum.serializer(), HttpMethod.Post, "/points/sign", storedToken(), JsonObject(emptyMap()))

    /**
     * Takes an explicit token and an Int kind, unlike getFeaturePoints, which reads the stored
     * token and takes a String kind.
     */
    suspend fun getPointsBalance(token: String, kind: Int) = client.api(
        PointsBalance.serializer(), HttpMethod.Get, "/points/balance", token, params = mapOf("kind" to kind),
    )

    /** The points task [taskId] cost. */
    suspend fun getTaskPoints(taskId: String, kind: Int) = client.api(
        PointNum.serializer(), HttpMethod.Get, "/points/task", storedToken(), params = mapOf("taskId" to taskId, "kind" to kind),
    )

    /**
     * kind is sent even when empty, since only null values are dropped.
     */
    suspend fun getFeaturePoints(kind: String) = client.api(
        FeaturePoints.serializer(), HttpMethod.Get, "/points/feature", storedToken(), params = mapOf("kind" to kind),
    )

    /**
     * Both task lists share tasks and differ only in the state value, "generating" here.
     */
    suspend fun getGeneratingTasks(page: Int, size: Int, keyword: String) = tasks("generating", page, size, keyword)

    suspend fun getCompletedTasks(page: Int, size: Int, keyword: String) = tasks("completed", page, size, keyword)

    /**
     * All four parameters are always sent, keyword included when empty; the list sits under
     * data.list.
     */
    private suspend fun tasks(state: String, page: Int, size: Int, keyword: String) = client.api(
        ListPage.serializer(TaskItem.serializer()), HttpMethod.Get, "/tasks", storedToken(),
        params = mapOf("state" to state, "page" to page, "pageSize" to size, "keyword" to keyword),
    )

    /**
     * A POST with the ids in the body, e.g. [3, 5] becomes {"ids":[3,5]}; the details come back
     * under data.list.
     */
    suspend fun getTaskDetails(taskIds: List<Int>) = client.api(
        ListPage.serializer(TaskDetail.serializer()), HttpMethod.Post, "/tasks/details", storedToken(),
        buildJsonObject { putJsonArray("ids") { taskIds.forEach { add(JsonPrimitive(it)) } } },
    )
}
