/*
 * Keeps the signed-in user's session, points balances, paged points records and paged task lists
 * for the UI, and persists part of that state in the app data store. The stored login JSON under
 * "user_login" is restored in the background at construction. Login and token refresh write it,
 * and logout removes it. Each remote call goes through UserRepository, reports its outcome to
 * Tracker, and then updates a MutableStateFlow and sometimes a data store key. The sign-in methods
 * share two stored keys: saveSignDates writes them and isSignedInToday compares them against the
 * current user and today's date.
 */
package com.pellaren.deepdraw.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel

import common.currentTimeMillis
import common.currentTimeSeconds
import common.todayDate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable

import app.model.PointNum as UserPoints

import model.FeaturePoints
import model.TaskDetail
import model.TaskItem
import model.UserLoginInfo

import network.AlreadySignedInException
import network.ApiException
import network.ApiResponse
import network.HttpStatusException
import network.UserRepository
import network.appJson

import org.koin.core.context.GlobalContext

import util.Tracker
import util.appDataStore
import util.appLogger
import util.readInt
import util.readString
import util.removeKey
import util.saveInt
import util.saveString

class UserLoginViewModel : ViewModel() {

    /**
     * Both dependencies are resolved from the global Koin context when the ViewModel is
     * constructed, so Koin must already be started by then.
     */
    val userRepository: UserRepository = GlobalContext.get().get()
    val homeViewModel: HomeViewModel = GlobalContext.get().get()

    /**
     * Null means logged out. The init block, loginWithPhone and logout set it; refreshToken
     * changes the held object in place instead.
     */
    val userState = MutableStateFlow<UserLoginInfo?>(
        null
    )

    /**
     * Each read returns a fresh read-only wrapper, but every wrapper is backed by the same
     * userState flow.
     */
    val readOnlyUserState: StateFlow<UserLoginInfo?>
        get() = userState.asStateFlow()

    /**
     * Holds 0 until refreshUserPoints replaces it with the server value.
     */
    val userPoints = MutableStateFlow(UserPoints(0))

    /**
     * The first argument matches the kind string that updatePointsForType switches on. The two
     * numbers are placeholders kept until a successful fetch for that kind replaces them.
     */
    val imageToImagePoints = MutableStateFlow(FeaturePoints("image-to-image", 15, 10))

    val videoPoints = MutableStateFlow(FeaturePoints("AI-video", 15, 10))

    val effectPoints = MutableStateFlow(FeaturePoints("AI-effects", 15, 10))

    val textToImagePoints = MutableStateFlow(
        FeaturePoints("text-to-image", 15, 10)
    )

    /**
     * Becomes null only after a failed reset load, which lets the UI tell a failure apart from an
     * empty result. Otherwise it holds every page loaded so far.
     */
    val signRecords = MutableStateFlow<List<*>?>(emptyList<Any?>())
    val signRecordsState = signRecords.asStateFlow()
    /**
     * Page number of the next request, starting at 1. It advances only after a full page arrives.
     */
    var signPage = 1
    val signPageSize = 10

    // Set once the last page has been loaded.
    var signRecordsEnded = false

    val earnRecords = MutableStateFlow<List<*>?>(emptyList<Any?>())
    val earnRecordsState = earnRecords.asStateFlow()
    var earnPage = 1
    val earnPageSize = 10

    // Set once the last page has been loaded.
    var earnRecordsEnded = false

    val spendRecords = MutableStateFlow<List<*>?>(emptyList<Any?>())
    val spendRecordsState = spendRecords.asStateFlow()
    var spendPage = 1
    val spendPageSize = 10

    // Set once the last page has been loaded.
    var spendRecordsEnded = false

    /**
     * Unlike signPage, this holds the page most recently requested, because loadTasks increments
     * it before the call. hasMoreTasks starts false, so the first load must be a refresh.
     */
    var taskPage = 1
    val taskPageSize = 20
    var hasMoreTasks = false
    val taskKeyword = ""

    val generatingTasks = MutableStateFlow<List<TaskItem>>(emptyList())

    /**
     * A Compose snapshot map keyed by taskId and filled by updateTaskCache. This class only adds
     * or overwrites entries.
     */
    val taskById = mutableStateMapOf<Int, TaskDetail>()

    /**
     * Same paging scheme as the generating-task fields above, used by loadCompletedRecords.
     */
    var completedPage = 1
    val completedPageSize = 20
    var hasMoreCompleted = false
    val completedKeyword = ""

    val completedTasks = MutableStateFlow<List<TaskItem>>(emptyList())

    /**
     * The restore runs asynchronously on IO, so userState can still be null for a moment after
     * construction. A missing or empty entry leaves the state null, and so does JSON that fails to
     * decode, because runCatching turns the failure into null.
     */
    init {
        GlobalScope.launch(Dispatchers.IO) {
            val json = readString(appDataStore(), "user_login")
            if (!json.isNullOrEmpty()) {
                userState.value = runCatching {
                    appJson.decodeFromString(UserLoginInfo.serializer(), json)
                }.getOrNull()
            }
        }
    }

    /**
     * On success, the held UserLoginInfo receives the new token and a login time in seconds, and
     * is then re-saved. The object is changed in place and never reassigned, so userState emits
     * nothing; only the stored JSON shows the change. With no current user, nothing is written.
     */
    suspend fun refreshToken(
        token: String
    ): Result<ApiResponse<*>> {
        val result = userRepository.refreshToken(token)
        Tracker.trackApi("2003", "", result.exceptionOrNull())
        result.onSuccess { response ->
            val newTokenResponse = response.data
            if (newTokenResponse != null) {
                val currentState = userState.value
                if (currentState != null) {
                    currentState.tokenInfo = newTokenResponse
                    currentState.loginTime = currentTimeMillis() / 1000

                    val json = appJson.encodeToString(UserLoginInfo.serializer(), currentState)
                    saveString(appDataStore(), "user_login", json)
                }
            }
        }

        val error = result.exceptionOrNull()
        if (error != null) {
            error.printStackTrace()
            // Only two failures count as an invalid refresh token: an HTTP 401, or an ApiException
            // carrying that specific code. Both end the session through logout. Any other failure
            // keeps the session. In every case the original result is returned.
            val isTokenInvalid = error is HttpStatusException && error.code == 401 || error is ApiException && error.code == 12015006
            if (isTokenInvalid) {
                appLogger.e { "-------------refreshToken无效---------------" }
                logout()
            }
        }
        return result
    }

    /**
     * After both keys are removed, isSignedInToday returns false until saveSignDates runs again.
     */
    suspend fun clearCachedDates() {
        removeKey(appDataStore(), "last_sign_date")
        removeKey(appDataStore(), "last_get_points_phone_date")
    }

    /**
     * Returns true only when a user is present, the stored phone equals that user's phone, and the
     * stored date equals todayDate(). Example: one account signs in today, then a second phone
     * logs in. The phones differ, so this returns false and the second account can sign in.
     */
    suspend fun isSignedInToday(): Boolean {
        val today = todayDate()
        val lastSignDate = readString(appDataStore(), "last_sign_date")
        val lastGetPointsPhone = readString(appDataStore(), "last_get_points_phone_date")
        if (userState.value == null) {
            return false
        }
        return (userState.value?.phone == lastGetPointsPhone) && (today == lastSignDate)
    }

    suspend fun loginWithPhone(
        phone: String,
        token: String
    ): Result<ApiResponse<*>> {
        // Builds a fresh UserLoginInfo from the returned token, the given phone and the current
        // time in seconds. It replaces any earlier session object rather than editing it.
        val result = userRepository.loginWithPhone(phone, token)
        Tracker.trackApi("2002", "", result.exceptionOrNull())
        result.onSuccess { response ->
            val tokenInfo = response.data
            if (tokenInfo != null) {
                Tracker.trackEvent("2", "")
                val loginTime = currentTimeSeconds()
                val userInfo = UserLoginInfo().apply {
                    this.tokenInfo = tokenInfo
                    this.phone = phone
                    this.loginTime = loginTime
                }
                val json = appJson.encodeToString(
                    UserLoginInfo.serializer().nullable,
                    userInfo
                )
                saveString(appDataStore(), "user_login", json)
                // Announced once stored: the requests it starts read their token from the store.
                userState.value = userInfo
                // The phone is also kept under its own key. logout does not remove this key.
                saveString(appDataStore(), "login_phone", phone)

                // getOrNull means a missing Koin context just skips the refresh. The refresh is
                // launched in GlobalScope, so login returns without waiting for points or user
                // data.
                val appViewModel = GlobalContext.getOrNull()?.get<AppViewModel>()
                if (appViewModel != null) {
                    val loginPhone = userInfo.phone
                    GlobalScope.launch(Dispatchers.IO) {
                        appViewModel.updateUserAndPoints(loginPhone)
                    }
                }
            }
        }
        // Failures are only printed. Stored state and userState stay as they were.
        result.onFailure { error ->
            error.printStackTrace()
        }
        return result
    }

    /**
     * Clears the in-memory user first so observers see the logged-out state at once, then removes
     * the stored login and sign-in keys, then empties both task lists. Point caches, per-feature
     * point keys, records lists and taskById are not touched here.
     */
    suspend fun logout() {
        appLogger.e { "--------------logout--------------" }
        userState.value = null
        removeKey(appDataStore(), "user_login")
        clearCachedDates()
        generatingTasks.value = emptyList()
        completedTasks.value = emptyList()
    }

    /**
     * Only tracks and returns the result; no state changes here.
     */
    suspend fun fetchAccountInfo(
        token: String
    ): Result<ApiResponse<*>> {
        val result = userRepository.getAccountInfo(token)
        Tracker.trackApi(
            "2001",
            "",
            result.exceptionOrNull()
        )
        return result
    }

    /**
     * With reset, paging restarts at page 1 and the list is replaced. Without reset, the page is
     * appended, and the call does nothing once the end flag is set. The empty third argument is
     * the filter; the earn and spend loaders pass their own values.
     */
    suspend fun loadSignRecords(
        token: String,
        kind: String,
        reset: Boolean
    ) {
        if (reset) {
            signPage = 1
            signRecordsEnded = false
        }
        if (signRecordsEnded && !reset) {
            return
        }

        val result = userRepository.getPointsRecords(
            token, kind, "", signPage, signPageSize
        )
        Tracker.trackApi(
            "2008",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val pageData = response.data
            if (pageData != null) {
                val newRecords = pageData.list
                if (reset) {
                    signRecords.value = newRecords
                } else {
                    // A list left null by a failed reset counts as empty here, so appending still
                    // works.
                    signRecords.value = (signRecords.value ?: emptyList<Any?>()) + newRecords
                }
                // A page counts as full when it has at least signPageSize items. Example with size
                // 10: page 1 returns 10 items, so signPage becomes 2. Page 2 returns 4 items, so
                // the end flag is set and signPage stays 2.
                if (newRecords.isNotEmpty() && newRecords.size >= signPageSize) {
                    signPage++
                } else {
                    signRecordsEnded = true
                }
            }
        }
        // A failed reset load nulls the list. A failed append keeps the list and the page number,
        // so the next call retries the same page. Success with null data changes nothing.
        result.onFailure { error ->
            if (reset) {
                signRecords.value = null
            }
            error.printStackTrace()
        }
    }

    /**
     * Mirrors loadSignRecords with the "earn" filter and its own page, end flag and list.
     */
    suspend fun loadEarnRecords(
        token: String,
        kind: String,
        reset: Boolean
    ) {
        if (reset) {
            earnPage = 1
            earnRecordsEnded = false
        }
        if (earnRecordsEnded && !reset) {
            return
        }

        val result = userRepository.getPointsRecords(
            token, kind, "earn", earnPage, earnPageSize
        )
        Tracker.trackApi(
            "2008",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val pageData = response.data
            if (pageData != null) {
                val newRecords = pageData.list
                if (reset) {
                    earnRecords.value = newRecords
                } else {
                    earnRecords.value = (earnRecords.value ?: emptyList<Any?>()) + newRecords
                }
                if (newRecords.isNotEmpty() && newRecords.size >= earnPageSize) {
                    earnPage++
                } else {
                    earnRecordsEnded = true
                }
            }
        }
        result.onFailure { error ->
            if (reset) {
                earnRecords.value = null
            }
            error.printStackTrace()
        }
    }

    /**
     * Mirrors loadSignRecords with the "spend" filter and its own page, end flag and list.
     */
    suspend fun loadSpendRecords(
        token: String,
        kind: String,
        reset: Boolean
    ) {
        if (reset) {
            spendPage = 1
            spendRecordsEnded = false
        }
        if (spendRecordsEnded && !reset) {
            return
        }

        val result = userRepository.getPointsRecords(
            token, kind, "spend", spendPage, spendPageSize
        )
        Tracker.trackApi(
            "2008",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val pageData = response.data
            if (pageData != null) {
                val newRecords = pageData.list
                if (reset) {
                    spendRecords.value = newRecords
                } else {
                    spendRecords.value = (spendRecords.value ?: emptyList<Any?>()) + newRecords
                }
                if (newRecords.isNotEmpty() && newRecords.size >= spendPageSize) {
                    spendPage++
                } else {
                    spendRecordsEnded = true
                }
            }
        }
        result.onFailure { error ->
            if (reset) {
                spendRecords.value = null
            }
            error.printStackTrace()
        }
    }

    suspend fun loadTasks(
        refresh: Boolean
    ) {
        val size = taskPageSize
        // refresh true restarts from page 1. False fetches the next page, and only while
        // hasMoreTasks is set.
        val canLoad = refresh || hasMoreTasks
        if (!canLoad) {
            return
        }

        // The page is moved before the request, so taskPage names the page in flight. An empty
        // next page or a failure moves it back afterwards.
        if (refresh) {
            taskPage = 1
            hasMoreTasks = true
        } else {
            taskPage++
        }

        val result = userRepository.getGeneratingTasks(
            taskPage, size, taskKeyword
        )
        Tracker.trackApi(
            "2042",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val tasks = response.data?.list
            if (!tasks.isNullOrEmpty()) {
                // More pages are assumed only when a full page arrives. Example with size 20: 20
                // items keeps hasMoreTasks true, and 13 items sets it false.
                val hasMore = tasks.size >= size
                hasMoreTasks = hasMore
                if (refresh) {
                    // If a refreshed first page equals the current list, neither the flow nor the
                    // task detail cache is touched.
                    if (generatingTasks.value != tasks) {
                        generatingTasks.value = tasks
                        val ids = tasks.map { task -> task.id }
                        updateTaskCache(ids) { }
                    }
                } else {
                    // Appended pages always refresh the details of their ids in taskById. The
                    // empty callback means nothing else happens after loading.
                    generatingTasks.value = generatingTasks.value + tasks
                    val ids = tasks.map { task -> task.id }
                    updateTaskCache(ids) { }
                }
            } else if (refresh) {
                generatingTasks.value = emptyList()
            } else {
                hasMoreTasks = false
                taskPage--
            }
        }

        val error = result.exceptionOrNull()
        // Only a failed next-page load rolls the page back, so a later call retries it; the > 0
        // check keeps it from going negative. A failed refresh leaves the list unchanged and the
        // page at 1.
        if (error != null && !refresh) {
            if (taskPage > 0) {
                taskPage--
            }
        }
    }

    /**
     * Same flow as loadTasks, applied to completed tasks with completedPage, hasMoreCompleted and
     * completedTasks.
     */
    suspend fun loadCompletedRecords(
        refresh: Boolean
    ) {
        val size = completedPageSize
        val canLoad = refresh || hasMoreCompleted
        if (!canLoad) {
            return
        }

        if (refresh) {
            completedPage = 1
            hasMoreCompleted = true
        } else {
            completedPage++
        }

        val result = userRepository.getCompletedTasks(
            completedPage, size, completedKeyword
        )
        Tracker.trackApi(
            "2044",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val records = response.data?.list
            if (!records.isNullOrEmpty()) {
                val hasMore = records.size >= size
                hasMoreCompleted = hasMore
                if (refresh) {
                    if (completedTasks.value != records) {
                        completedTasks.value = records
                        val ids = records.map { task -> task.id }
                        updateTaskCache(ids) { }
                    }
                } else {
                    completedTasks.value = completedTasks.value + records
                    val ids = records.map { task -> task.id }
                    updateTaskCache(ids) { }
                }
            } else if (refresh) {
                completedTasks.value = emptyList()
            } else {
                hasMoreCompleted = false
                completedPage--
            }
        }

        val error = result.exceptionOrNull()
        if (error != null && !refresh) {
            if (completedPage > 0) {
                completedPage--
            }
        }
    }

    /**
     * Stores each returned detail in taskById under its taskId, replacing any earlier entry.
     * onLoaded receives the ids the server actually returned, which may be fewer than requested.
     * It is not called on failure or on an empty response, and failures are not printed.
     */
    suspend fun updateTaskCache(
        taskIds: List<Int>,
        onLoaded: (List<Int>) -> Unit
    ) {
        val result = fetchTaskStatuses(taskIds)
        Tracker.trackApi(
            "2048",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val taskList = response.data?.list
            if (!taskList.isNullOrEmpty()) {
                for (task in taskList) {
                    this.taskById[task.taskId] = task
                }
                val loadedIds = taskList.map { task -> task.taskId }
                onLoaded(loadedIds)
            }
        }
    }

    /**
     * A plain pass-through with no tracking; updateTaskCache reports the call instead.
     */
    suspend fun fetchTaskStatuses(
        taskIds: List<Int>
    ) = userRepository.getTaskDetails(taskIds)

    /**
     * On success, replaces userPoints and caches the balance. Failures are only printed, and the
     * result is returned either way.
     */
    suspend fun refreshUserPoints(): Result<ApiResponse<*>> {
        val result = userRepository.getUserPoints()
        Tracker.trackApi("2007", "", result.exceptionOrNull())
        result.onSuccess { response ->
            val pointsResponse = response.data
            if (pointsResponse != null) {
                // Cached under user_points, which signInToday reads with -1 as "not yet
                // fetched".
                userPoints.value = pointsResponse
                saveInt(
                    appDataStore(),
                    "user_points",
                    pointsResponse.points
                )
            }
        }
        result.onFailure { error ->
            error.printStackTrace()
        }
        return result
    }

    /**
     * Returns the balance, or null when the call fails or carries no data. Callers cannot tell
     * those two cases apart, and no state changes.
     */
    suspend fun fetchPointsBalance(
        token: String,
        kind: Int
    ): Any? {
        val result = userRepository.getPointsBalance(
            token, kind
        )
        Tracker.trackApi(
            "2043",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val balanceResponse = response.data
            if (balanceResponse != null) {
                return balanceResponse.balance
            }
        }
        return null
    }

    /**
     * Same contract as fetchPointsBalance, but returns the points the server reports for the task,
     * or null.
     */
    suspend fun fetchTaskPoints(
        taskId: String,
        kind: Int
    ): Any? {
        val result = userRepository.getTaskPoints(
            taskId, kind
        )
        Tracker.trackApi(
            "2041",
            "",
            result.exceptionOrNull()
        )
        result.onSuccess { response ->
            val deductionResponse = response.data
            if (deductionResponse != null) {
                return deductionResponse.points
            }
        }
        return null
    }

    suspend fun updatePointsForType(
        kind: String
    ): Result<ApiResponse<*>> {
        val result = userRepository.getFeaturePoints(kind)
        Tracker.trackApi("2009", "", result.exceptionOrNull())
        // A failure or a missing payload returns early, leaving every feature flow and stored key
        // unchanged.
        val response = result.getOrNull() ?: return result
        val points = response.data ?: return result
        val originalPoints = points.originalPoints
        val currentPoints = points.currentPoints
        // Only the four kind strings used for the initial FeaturePoints values are matched. Any
        // other kind updates nothing but still returns the result. Each branch copies the existing
        // value, so its name stays, and saves both numbers under kind-specific keys.
        when (kind) {
            "AI-video" -> {
                videoPoints.value = videoPoints.value.copy(originalPoints = originalPoints, currentPoints = currentPoints)
                saveInt(appDataStore(), "video_current_points", currentPoints)
                saveInt(appDataStore(), "video_original_points", points.originalPoints)
            }
            "image-to-image" -> {
                imageToImagePoints.value = imageToImagePoints.value.copy(originalPoints = originalPoints, currentPoints = currentPoints)
                saveInt(appDataStore(), "image_current_points", currentPoints)
                saveInt(appDataStore(), "image_original_points", points.originalPoints)
            }
            "text-to-image" -> {
                textToImagePoints.value = textToImagePoints.value.copy(originalPoints = originalPoints, currentPoints = currentPoints)
                saveInt(appDataStore(), "text_current_points", currentPoints)
                saveInt(appDataStore(), "text_original_points", points.originalPoints)
            }
            "AI-effects" -> {
                effectPoints.value = effectPoints.value.copy(originalPoints = originalPoints, currentPoints = currentPoints)
                saveInt(appDataStore(), "effect_current_points", currentPoints)
                saveInt(appDataStore(), "effect_original_points", points.originalPoints)
            }
        }
        return result
    }

    /**
     * Returns the raw result; signInToday decides what success and failure mean.
     */
    suspend fun signIn(): Result<ApiResponse<*>> {
        val result = userRepository.signIn()
        Tracker.trackApi(
            "2006",
            "",
            result.exceptionOrNull()
        )
        return result
    }

    suspend fun cancelAccount(
        token: String
    ): Result<ApiResponse<*>> {
        // Without a logged-in phone, the call fails locally with no network request and no
        // tracking.
        val phone = userState.value?.phone
        if (phone.isNullOrEmpty()) {
            return Result.failure(Exception("未登录"))
        }

        val result = userRepository.cancelAccount(
            phone, token
        )
        Tracker.trackApi(
            "2004",
            "",
            result.exceptionOrNull()
        )
        // A successful cancellation ends the local session through logout.
        result.onSuccess {
            logout()
        }
        result.onFailure { error ->
            error.printStackTrace()
        }
        return result
    }

    /**
     * With no user, returns without calling onSignedIn. If the user already signed in today,
     * reports 0 and refetches points only when no cached value exists, read as the default -1.
     * Otherwise it signs in. On success it reports the awarded points, or 0 when the payload has
     * none, then refreshes points and records the sign date.
     */
    suspend fun signInToday(
        onSignedIn: (Int) -> Unit
    ) {
        if (userState.value == null) {
            return
        }
        if (isSignedInToday()) {
            onSignedIn.invoke(0)
            val cachedPoints = readInt(appDataStore(), "user_points", -1)
            if (cachedPoints == -1) {
                refreshUserPoints()
            }
            return
        }
        val result = signIn()
        result.onSuccess { response ->
            val points = response.data as UserPoints?
            onSignedIn.invoke(
                points?.points ?: 0
            )
            refreshUserPoints()
            saveSignDates()
        }
        // Points are refreshed after any failure. Only AlreadySignedInException records today as
        // signed and reports 0. Any other error leaves onSignedIn uncalled, so a later call tries
        // again.
        result.onFailure { error ->
            refreshUserPoints()
            if (error is AlreadySignedInException) {
                saveSignDates()
                onSignedIn.invoke(0)
            }
        }
    }

    /**
     * Writes the two keys that isSignedInToday compares: today's date and the current user's
     * phone.
     */
    suspend fun saveSignDates() {
        saveString(
            appDataStore(),
            "last_sign_date",
            todayDate()
        )
        val currentUser = userState.value
        // The "date" key actually holds the phone number compared in isSignedInToday. With no
        // user it stores an empty string, which a logged-in phone should never equal.
        val phoneNumber = currentUser?.phone ?: ""
        saveString(
            appDataStore(),
            "last_get_points_phone_date",
            phoneNumber
        )
    }

    /**
     * Puts a new task at the front. An id already present is ignored, so repeated adds never
     * create duplicates.
     */
    fun addGeneratingTask(task: TaskItem) {
        if (generatingTasks.value.firstOrNull { it.id == task.id } == null) {
            val currentList = generatingTasks.value.toMutableList()
            currentList.add(0, task)
            generatingTasks.value = currentList
        }
    }

    /**
     * Removes every entry with the id. When nothing matches, the new list equals the old one, and
     * StateFlow does not emit equal values.
     */
    fun removeGeneratingTask(taskId: Int) {
        val currentList = generatingTasks.value.toMutableList()
        currentList.removeAll { userTask ->
            userTask.id == taskId
        }
        generatingTasks.value = currentList
    }

    /**
     * Same front-insert and duplicate rule as addGeneratingTask, applied to completedTasks.
     */
    fun addCompletedTask(task: TaskItem) {
        if (completedTasks.value.firstOrNull { it.id == task.id } == null) {
            val currentList = completedTasks.value.toMutableList()
            currentList.add(0, task)
            completedTasks.value = currentList
        }
    }

    /**
     * Same removal rule as removeGeneratingTask, applied to completedTasks.
     */
    fun removeCompletedTask(taskId: Int) {
        val currentList = completedTasks.value.toMutableList()
        currentList.removeAll { userTask ->
            userTask.id == taskId
        }
        completedTasks.value = currentList
    }
}
