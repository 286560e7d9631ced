/*
 * Backs the Mine, login, points and work screens. Login, points and records go through the shared
 * user view model, while this class holds the login dialog's fields, two paged works grids and the
 * works' toggles. Each grid is a MutableStateFlow of Works that fetch replaces whole: loadPage
 * starts over from a given page and loadMore appends the next one, both under that list's mutex. A
 * collector started in init loads both grids on login and empties them on logout.
 */
package app.points

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.detail.ProductDetailState
import app.model.CollectAction
import app.model.CollectionList
import app.model.ProductPage
import app.model.StoryItem
import app.ui.LoadingToggle
import com.pellaren.deepdraw.viewmodel.UserLoginViewModel
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import network.api
import network.appJson
import org.koin.core.context.GlobalContext
import util.appDataStore
import util.saveInt

/** A works grid: the works loaded so far, the last page loaded (0 none) and whether more follow. */
class Works(val storyItems: List<StoryItem?> = emptyList(), val page: Int = 0, val hasMore: Boolean = false)

/** The work detail page's toggles. */
interface ProductActions {
    suspend fun setCollected(id: Int, on: Boolean): Result<*>

    suspend fun setLiked(id: Int, on: Boolean): Result<*>
}

/** What the work detail page reports: a work whose toggle the backend took. */
fun interface ProductCallbacks {
    fun onChanged(page: ProductPage)
}

/**
 * The view model the Mine, login, points and work screens read: the login, points and records
 * are those of the app-wide [UserLoginViewModel] ([user]); this adds what only the screens use:
 * the login dialog's fields, the works grids and the works' toggles.
 */
class AiService(
    val user: UserLoginViewModel = GlobalContext.get().get(),
    private val client: HttpClient = GlobalContext.get().get(),
) : ViewModel(), ProductActions {
    /**
     * Taken from user, so these screens see the same login and points as the rest of the app.
     */
    val userInfo = user.userState
    val userPoints = user.userPoints

    /** The login dialog's fields, their errors, and whether a request is running. */
    val phone = mutableStateOf<Any?>("")
    val code = mutableStateOf<Any?>("")
    val phoneError = mutableStateOf<Any?>(null)
    val codeError = mutableStateOf<Any?>(null)
    val loading = mutableStateOf(false)

    /**
     * Each grid's state; fetch assigns a new Works, so collectors see the list, page and hasMore
     * change together.
     */
    val collectionLoaded = MutableStateFlow(Works())
    val likeLoaded = MutableStateFlow(Works())
    /**
     * Items asked for per page; a page that returns at least this many sets hasMore.
     */
    val pageSize = 12

    /** The works as last toggled on the detail page, by id. */
    val marks = mutableStateMapOf<Int, ProductPage>()

    /** One load at a time per list, so a next page follows the first page it adds to. */
    private val locks = mutableMapOf<String, Mutex>()

    init {
        // A login (also one restored at the start) loads the grids; a logout empties them.
        viewModelScope.launch {
            // distinctUntilChanged acts only on a switch between logged in and logged out, so a
            // new token for the same login does not reload the grids.
            userInfo.map { it != null }.distinctUntilChanged().collect { loggedIn ->
                if (loggedIn) refreshWorks() else {
                    collectionLoaded.value = Works()
                    likeLoaded.value = Works()
                    // Cleared too, so toggles from one login never show after the next.
                    marks.clear()
                }
            }
        }
    }

    /** Stores the personal recommendation switch under "personal_recommend" (1 on, 0 off). */
    fun updateRecommend(enabled: Boolean) {
        viewModelScope.launch { saveInt(appDataStore(), "personal_recommend", if (enabled) 1 else 0) }
    }

    /** Sends a sign-in code to [phone] ([login] false) or logs in with it and [code]; a failure's message is the code's error. */
    suspend fun sendRequest(phone: String, code: String, login: Boolean) {
        // Cleared first so an earlier error does not outlive a later success.
        codeError.value = null
        val result = if (login) user.loginWithPhone(phone, code) else user.userRepository.sendCode(phone)
        result.onFailure { codeError.value = it.message }
    }

    /** The login dialog's log in; the page ([navigator]'s) stays, and the dialog closes with the login. */
    suspend fun login(navigator: ProductDetailState) {
        LoadingToggle(1, this, phone.value as String to code.value as String, loading)
        // The code field is emptied only once a login is present, so a failed attempt keeps what
        // was typed.
        if (userInfo.value != null) code.value = ""
    }

    fun logout(signed: MutableState<Boolean>) {
        viewModelScope.launch {
            user.logout()
            signed.value = false
        }
    }

    /** Today's sign-in and the points, when logged in; [signed] tells whether today's sign-in is made. */
    suspend fun queryPoints(hasLogin: Boolean, signed: MutableState<Boolean>) {
        signed.value = false
        // signed becomes true only through signInToday's callback; when logged out it stays false.
        if (hasLogin) user.signInToday { signed.value = true }
    }

    /** A page of the points records: 0 sign-ins, 1 earned, 2 spent. */
    suspend fun loadRecords(type: Int, reset: Boolean) {
        val token = token() ?: return
        // Any type other than 0 or 1 loads spent records.
        when (type) {
            0 -> user.loadSignRecords(token, "", reset)
            1 -> user.loadEarnRecords(token, "", reset)
            else -> user.loadSpendRecords(token, "", reset)
        }
    }

    private fun token() = userInfo.value?.tokenInfo?.accessToken

    /**
     * takeIf passes loading only for an empty grid, so a grid that already has works reloads
     * without the spinner.
     */
    suspend fun loadCollectionQueryPage(pageNum: Int, isEmpty: Boolean, loading: MutableState<Boolean>) =
        loadPage(collectionLoaded, "collected", pageNum, loading.takeIf { isEmpty })

    /** The next page once the grid's end is shown ([atEnd]), unless one is loading or none follows. */
    suspend fun loadCollectionQueryPage(atEnd: Boolean, loading: Boolean, paged: MutableState<Boolean>) =
        loadMore(collectionLoaded, "collected", atEnd, loading, paged)

    suspend fun loadLikeQueryPage(pageNum: Int, isEmpty: Boolean, loading: MutableState<Boolean>) =
        loadPage(likeLoaded, "liked", pageNum, loading.takeIf { isEmpty })

    suspend fun loadLikeQueryPage(atEnd: Boolean, loading: Boolean, paged: MutableState<Boolean>) =
        loadMore(likeLoaded, "liked", atEnd, loading, paged)

    /** Both grids' first pages again. */
    suspend fun refreshWorks() {
        // Sequential: the liked grid starts only after the collected one finishes.
        loadPage(collectionLoaded, "collected", 1, null)
        loadPage(likeLoaded, "liked", 1, null)
    }

    /**
     * loading, when given, turns on before the lock is awaited and off in finally, so it also
     * clears after a failure or cancellation.
     */
    private suspend fun loadPage(works: MutableStateFlow<Works>, list: String, page: Int, loading: MutableState<Boolean>?) {
        loading?.value = true
        try {
            // One Mutex per list name, made on first use: loads of the same list queue, and the
            // two lists never block each other.
            locks.getOrPut(list) { Mutex() }.withLock { fetch(works, list, page) }
        } finally {
            loading?.value = false
        }
    }

    private suspend fun loadMore(works: MutableStateFlow<Works>, list: String, atEnd: Boolean, loading: Boolean, paged: MutableState<Boolean>) {
        // paged marks a next-page load under way, so a second call while it runs returns at once.
        if (!atEnd || loading || paged.value) return
        paged.value = true
        // The grid cancels this when its end scrolls away again.
        try {
            // page and hasMore are read inside the lock, so a first page that just finished
            // decides what follows; after page 2 with 12 items, page 3 is fetched.
            locks.getOrPut(list) { Mutex() }.withLock { if (works.value.hasMore) fetch(works, list, works.value.page + 1) }
        } finally {
            paged.value = false
        }
    }

    private suspend fun fetch(works: MutableStateFlow<Works>, list: String, page: Int) {
        // A failed request leaves works as it was.
        client.api(
            CollectionList.serializer(), HttpMethod.Get, "/works/$list", token(),
            params = mapOf("page" to page, "pageSize" to pageSize),
        ).onSuccess { response ->
            val items = response.data?.list.orEmpty().map { it as StoryItem }
            // Page 1 replaces the list and later pages append: 12 items, then page 2 with 5, gives
            // 17 items, page 2 and hasMore false.
            val before = if (page == 1) emptyList() else works.value.storyItems
            works.value = Works(before + items, page, items.size >= pageSize)
        }
    }

    /**
     * The body is CollectAction encoded by its serializer into a JSON object; the Result goes back
     * to the caller unchanged.
     */
    override suspend fun setCollected(id: Int, on: Boolean) = client.api(
        JsonElement.serializer(), HttpMethod.Post, "/works/collect", token(),
        appJson.encodeToJsonElement(CollectAction.serializer(), CollectAction(id, on)).jsonObject,
    )

    override suspend fun setLiked(id: Int, on: Boolean) = client.api(
        JsonElement.serializer(), HttpMethod.Post, "/works/like", token(),
        buildJsonObject { put("materialDeliveryId", id); put("isLike", on) },
    )
}
