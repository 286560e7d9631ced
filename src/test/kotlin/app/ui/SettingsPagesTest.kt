/*
 * Drives Settings and the pages it opens in Compose, with showSettings mapping each Route to its
 * page. Tests cover navigation, a hidden device-id panel, the terms WebView and the full
 * account-cancellation flow. A per-test ExternalResource installs the backend before the activity
 * rule creates its activity, and afterwards stops Koin and closes the backend. Tests read
 * nav.current directly to check where a tap led, and tap by substring text.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import app.detail.LocalProductDetail
import app.detail.ProductDetailState
import com.pellaren.deepdraw.Route
import com.pellaren.deepdraw.viewmodel.UserLoginViewModel
import kotlinx.coroutines.runBlocking
import network.UserRepository
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import resources.Res
import resources.aboutUsFooterText
import resources.cancellationAgreement
import com.pellaren.deepdraw.visibleTexts
import stubs.AppBackend

/** Settings and its pages on screen, routed as AppContent routes them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the About us page fits the screen
class SettingsPagesTest {
    private lateinit var backend: AppBackend

    /**
     * Rules run host, then backend setup, then the activity. Teardown runs in reverse, so the
     * activity is gone before Koin stops and the backend closes.
     */
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val setUp = object : ExternalResource() {
        override fun before() {
            Robolectric.setupContentProvider(AndroidContextProvider::class.java)
            backend = AppBackend().install()
        }
        override fun after() {
            stopKoin()
            backend.close()
            // Cleared so the terms URL set by one test does not carry into the next.
            System.clearProperty("deepdraw.termsUrl")
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * One navigator per test instance, starting at Main; showSettings calls open on it before
     * composing.
     */
    private val nav = ProductDetailState(Route.Main) {}

    private fun showSettings() {
        nav.open()
        compose.setContent {
            CompositionLocalProvider(LocalProductDetail provides nav) {
                when (val route = nav.current) {
                    Route.Settings -> SettingsPage()
                    Route.AboutUs -> AboutUsPage()
                    // Terms and the cancellation agreement share WebPage, each with its own title
                    // resource and URL.
                    Route.Terms -> WebPage(Res.string.aboutUsFooterText, termsUrl)
                    Route.AccountCancellation -> AccountCancellationPage()
                    Route.Agreement -> WebPage(Res.string.cancellationAgreement, agreementUrl)
                    Route.PhoneCancellation -> PhoneCancellationPage()
                    else -> Text(route.toString())
                }
            }
        }
    }

    /**
     * onNodeWithText needs exactly one match, so a substring that hits two nodes fails the tap.
     */
    private fun tap(text: String) = compose.onNodeWithText(text, substring = true).performClick()
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Depth-first search of the activity's view tree, starting at the decor view, for the first
     * WebView. Returns null when no view in the tree is one.
     */
    private fun webView(v: View = compose.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test fun fiveQuickTapsShowTheDeviceIdsAndTheFooterOpensTheTerms() {
        System.setProperty("deepdraw.termsUrl", "http://127.0.0.1/terms.html")
        showSettings()
        assertEquals(listOf("Settings", "About us", "Account cancellation"), compose.activity.visibleTexts())
        tap("About us")
        assertEquals(Route.AboutUs, nav.current)
        // Four taps on the version line leave the guid hidden; the fifth reveals it.
        repeat(4) { tap("Version 1.0") }
        assertEquals(false, shown("guid:"))
        tap("Version 1.0")
        assertEquals(true, shown("guid:"))
        tap("Terms of Service")
        assertEquals(Route.Terms, nav.current)
        // Lets the terms page compose and attach its WebView before the view tree is searched.
        compose.waitForIdle()
        // Robolectric's WebView shadow records the last URL passed to loadUrl, which must be the
        // one set through deepdraw.termsUrl.
        assertEquals("http://127.0.0.1/terms.html", shadowOf(webView()).lastLoadedUrl)
    }

    @Test fun cancellationNeedsConsentThenTheCodeSentToThePhoneAndLogsOut() {
        val phone = "13812345678"
        // The view model is taken from the global Koin graph and logged in directly, using the
        // code the backend issued for the phone.
        val user = GlobalContext.get().get<UserLoginViewModel>()
        runBlocking {
            GlobalContext.get().get<UserRepository>().sendCode(phone)
            user.loginWithPhone(phone, backend.codeFor(phone)!!).getOrThrow()
        }
        showSettings()
        tap("Account cancellation")
        tap("Confirm")
        // Without ticking the consent line, Confirm does nothing and the route stays put.
        assertEquals(Route.AccountCancellation, nav.current) // no consent: nothing
        tap("Account Cancellation Agreement")
        assertEquals(Route.Agreement, nav.current)
        // Returns from the agreement page on the UI thread once it is idle.
        compose.runOnIdle { nav.back() }
        tap("I have read")
        tap("Confirm")
        assertEquals(Route.PhoneCancellation, nav.current)
        assertEquals(true, shown("138xxxx5678"))

        tap("Send code")
        compose.waitUntil(5000) { shown("Resend in 60 s") }
        // From here the clock only moves when advanced by hand. The 60 s countdown started at the
        // send, so 59 s later Send code is still hidden, and at 61 s it is back.
        compose.mainClock.autoAdvance = false
        assertEquals(false, shown("Send code"))
        compose.mainClock.advanceTimeBy(59_000)
        assertEquals(false, shown("Send code")) // hidden until the countdown ends
        compose.mainClock.advanceTimeBy(2_000)
        assertEquals(true, shown("Send code"))
        compose.mainClock.autoAdvance = true

        val code = compose.onNode(hasSetTextAction()) // the code: the phone field is disabled
        code.performTextReplacement("12345")
        // A wrong code keeps Confirm disabled; only the backend's code enables it.
        compose.onNodeWithText("Confirm").assertIsNotEnabled()
        code.performTextReplacement(backend.codeFor(phone)!!)
        compose.onNodeWithText("Confirm").assertIsEnabled().performClick()
        // Cancelling the account navigates to Main and clears the user state, which is the logout.
        compose.waitUntil(5000) { nav.current == Route.Main }
        assertNull(user.userState.value)
    }
}
