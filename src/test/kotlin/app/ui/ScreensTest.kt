/*
 * Runs Mine, the login dialog, the Points page and Work detail in Compose against the test
 * backend. Each test checks both what is shown and what ends up in DataStore or on the backend. A
 * test that needs data first logs in or collects works through AiService, then calls show to
 * render one route. Network results arrive asynchronously, so assertions wait on text with
 * waitFor. After a login, Mine also performs the day's sign-in, which signedIn confirms.
 */
package app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import app.detail.LocalProductDetail
import app.detail.ProductDetailState
import app.model.StoryItem
import app.points.AiService
import com.pellaren.deepdraw.Route
import com.pellaren.deepdraw.data.BackendCase
import com.pellaren.deepdraw.di.screensModule
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import util.DataStoreHelper

/** Mine, the login dialog, Points and Work detail against the backend stand-in. */
class ScreensTest : BackendCase() {
    /**
     * Order 0 places the host rule outside the compose rule, so it is set up before it and torn
     * down after it.
     */
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val compose = createComposeRule()
    /**
     * Eleven digits; on screen it appears masked as 138xxxx5678.
     */
    private val phone = "13812345678"

    @Before fun screens() {
        // Registers the resources content provider so Compose resources can reach an Android
        // context under Robolectric. Then adds screensModule to the global Koin context before any
        // screen asks for its dependencies.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        loadKoinModules(screensModule)
    }

    /**
     * Renders the screen for the navigator's current route inside a KoinContext, with the
     * navigator provided through LocalProductDetail, so screens that navigate act on this same
     * navigator. Any route not listed renders as its toString text.
     */
    private fun show(start: Route) {
        val navigator = ProductDetailState(start) {}
        compose.setContent {
            KoinContext(GlobalContext.get()) {
                CompositionLocalProvider(LocalProductDetail provides navigator) {
                    when (val route = navigator.current) {
                        Route.Main -> MainScreen()
                        Route.Points -> PointsPage()
                        is Route.WorkDetail -> WorkDetailPage(route.item)
                        else -> Text(route.toString())
                    }
                }
            }
        }
    }

    /**
     * Matches only nodes with a vertical scroll range, which separates the vertical works grid
     * from other scrollable nodes.
     */
    private val scrollsVertically = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    /**
     * Polls for up to 10 s until at least one node carries the text. A single-node finder would
     * fail while the text is missing or shown twice.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Mine's daily sign-in after a login: done and stored. */
    private fun signedIn() {
        waitFor("Signed in · Log out")
        // The sign-in record is written asynchronously, so the key is polled until it holds the
        // logged-in phone.
        waitUntil { DataStoreHelper.getString("last_get_points_phone_date") == phone }
    }

    /** Collects works 1..[count] (the newest first in the grid). */
    private fun collect(count: Int) = runBlocking { AiService().apply { (1..count).forEach { setCollected(it, true).getOrThrow() } } }

    @Test fun logsInFromMineWithTheCodeAndShowsTheMaskedPhone() {
        show(Route.Main)
        compose.onNodeWithText("Log in to DeepDraw").performClick()
        compose.onNodeWithTag("phone").performTextInput(phone)
        compose.onNodeWithText("Send code").performClick()
        // The backend only knows a code once the send request has reached it, so the code is read
        // after this wait.
        waitUntil { backend.codeFor(phone) != null }
        waitFor("Resend in", substring = true)
        compose.onNodeWithTag("code").performTextInput(backend.codeFor(phone)!!)
        compose.onNodeWithText("Log in").performClick()
        waitFor("138xxxx5678")
        // the points update that follows a login ends with the AI-effects points stored
        waitUntil { DataStoreHelper.getInt("effect_original_points", 0) == backend.featurePoints.getValue("AI-effects").first }
        waitFor("No works yet")
        compose.onNodeWithText("Log in").assertDoesNotExist()
        signedIn()
        compose.onNodeWithText("Signed in · Log out").performClick()
        waitFor("Log in to DeepDraw")
        // Logging out clears both the login record and the sign-in record; both must read back
        // empty.
        waitUntil { DataStoreHelper.getString("user_login").isEmpty() && DataStoreHelper.getString("last_get_points_phone_date").isEmpty() }
    }

    @Test fun aTenDigitPhoneShowsItsErrorOnLeavingTheField() {
        show(Route.Main)
        compose.onNodeWithText("Log in to DeepDraw").performClick()
        compose.onNodeWithTag("phone").performTextInput("1381234567")
        compose.onNodeWithText("*请输入11位中国大陆手机号").assertDoesNotExist()
        // While the phone field keeps focus the error text is absent; moving focus to the code
        // field is what brings it up.
        compose.onNodeWithTag("code").performClick()
        waitFor("*请输入11位中国大陆手机号")
    }

    @Test fun aCancelledSendEndsTheDialogsLoading() = runBlocking {
        // The socket accepts the connection but never replies, so the send request hangs until
        // cancelled. Setting deepdraw.baseUrl to its port before the AiService is created points
        // that service at it.
        ServerSocket(0).use { silent -> // takes the request and never answers
            System.setProperty("deepdraw.baseUrl", "http://127.0.0.1:${silent.localPort}/")
            val aiService = AiService()
            val send = launch(Dispatchers.IO) { LoadingToggle(0, aiService, phone to "", aiService.loading) }
            // Cancelling only once loading is true makes the cancellation land mid-request, which
            // is the case under test: loading must fall back to false.
            waitUntil { aiService.loading.value }
            send.cancelAndJoin()
            assertFalse(aiService.loading.value)
        }
    }

    @Test fun theWorksGridLoadsItsNextPageAtTheEnd() {
        runBlocking { login(phone) }
        collect(15)
        show(Route.Main)
        waitFor("Work 15")
        // The grid is the node that can scroll to an index, scrolls vertically and holds work
        // cards.
        fun grid() = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Work ", substring = true)) and scrollsVertically)
        // the header, then 12 works: the first page's end; a user scrolls there again while the
        // first page was still loading or its covers were not laid out yet
        val end = System.currentTimeMillis() + 30_000
        // Index 15 exists only once the second page has loaded. The header is at 0 and the 15
        // works are newest first, so Work 15 sits at 1 and Work 1 at 15, while the first page of
        // 12 ends at index 12. Each failed try scrolls back to the top and down to 12 again to set
        // off the load, giving up after 30 s.
        while (runCatching { grid().performScrollToIndex(15) }.isFailure) {
            check(System.currentTimeMillis() < end) { "no next page" }
            grid().performScrollToIndex(0)
            compose.waitForIdle()
            grid().performScrollToIndex(12)
            // The outer runCatching swallows the 2 s timeout, so the loop checks again and retries
            // instead of failing.
            runCatching { compose.waitUntil(2_000) { runCatching { grid().performScrollToIndex(15) }.isSuccess } }
        }
        waitFor("Work 1")
        // Also confirms the daily sign-in that followed this test's login.
        signedIn()
    }

    @Test fun thePointsPageShowsEarnRecords() {
        // signInToday runs right after login so the earned list holds a sign-in record. The total
        // must equal the sign-up points plus the sign-in points.
        val vm = runBlocking { login(phone).also { it.signInToday {} } }
        assertEquals(backend.signUpPoints + backend.signPoints, vm.userPoints.value.points)
        show(Route.Points)
        compose.onNodeWithText("Earned").performClick()
        // The sign-in record's title appears only after the Earned tab has loaded.
        waitFor("每日签到")
        // Both the running total and the single sign-in amount must be on the page.
        compose.onNodeWithText("${vm.userPoints.value.points}").assertExists()
        compose.onNodeWithText("${backend.signPoints}").assertExists()
    }

    @Test fun likeAndCollectToggleOnWorkDetail() {
        runBlocking { login(phone) }
        collect(5)
        // The item starts collected, so one click on each button flips the labels to Liked and
        // Collect.
        show(Route.WorkDetail(StoryItem(5, "Work 5", "prompt 5", "covers/5.png", collected = true)))
        compose.onNodeWithText("Like").performClick()
        compose.onNodeWithText("Collected").performClick()
        waitFor("Liked")
        waitFor("Collect")
        // the stand-in holds the change
        compose.waitUntil(10_000) { backend.liked[phone] == listOf(5) && 5 !in backend.collected[phone].orEmpty() }
    }
}
