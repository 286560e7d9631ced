/*
 * Drives a three-page HorizontalPager through PagerScrollLambda and checks where each variant
 * lands. The pager state and the composition's coroutine scope are captured inside setContent. For
 * each pair, the test launches the lambda on that scope, then checks both the visible page text
 * and currentPage. The pairs run in order (variant 1 to page 2, 7 to page 1, 0 to page 0), so each
 * scroll starts from the page the previous one reached.
 */
package app.ui

import android.app.Application
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PagerScrollLambdaTest {
    /**
     * Order 0 makes this the outer rule, so it is set up before the compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test fun variantsGoToPagesZeroTwoAndOne() {
        lateinit var pager: PagerState
        lateinit var scope: CoroutineScope
        compose.setContent {
            scope = rememberCoroutineScope()
            pager = rememberPagerState { 3 }
            HorizontalPager(pager) { Text("page $it") }
        }
        for ((variant, page) in listOf(1 to 2, 7 to 1, 0 to 0)) {
            // The launch runs inside runOnIdle, so it starts on the UI thread once composition has
            // settled. The finder below waits for idle again, so the scroll has ended before
            // either check.
            compose.runOnIdle { scope.launch { PagerScrollLambda(variant, pager).invoke() } }
            compose.onNodeWithText("page $page").assertExists()
            assertEquals(page, pager.currentPage)
        }
    }
}
