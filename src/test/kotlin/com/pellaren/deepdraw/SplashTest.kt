/*
 * Launches MainActivity through its splash and checks four ways out. These are straight to Main,
 * past a splash ad with Skip, through a Retry prompt once a backend appears, and out via Leave.
 * The setup rule picks the environment from the test's method name. Names starting with prompt get
 * no reachable backend, the others get a running one, and names starting with ad also get
 * DataStore seeded as a returning loyal user. TestName runs first so the method name is known in
 * before().
 */
package com.pellaren.deepdraw

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.AppBackend
import util.DataStoreHelper
import common.formatDate

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * Every backend started for a test, including one added partway through, so after() can close
     * them all.
     */
    private val backends = mutableListOf<AppBackend>()

    @get:Rule(order = 0) val name = TestName()
    @get:Rule(order = 1) val setup = object : ExternalResource() {
        override fun before() {
            Robolectric.setupContentProvider(AndroidContextProvider::class.java)
            if (name.methodName.startsWith("prompt")) {
                // no backend: a loopback port that nothing listens on
                val closed = AppBackend().also { it.close() }
                // The closed backend's address points the app at a port with no listener.
                System.setProperty("deepdraw.baseUrl", closed.baseUrl)
            } else {
                backends += AppBackend().install()
            }
            if (name.methodName.startsWith("ad")) runBlocking {
                // a returning loyal user (seven days in a row, active today) who saw no splash ad yet
                DataStoreHelper.putInt("launch_count", 5)
                DataStoreHelper.putLong("first_install_time", 1L)
                DataStoreHelper.putInt("active_bitmap_30", 0b1111111)
                DataStoreHelper.putString("last_activity_date", System.currentTimeMillis().formatDate())
            }
        }
        // Closes all backends, clears the base URL override and stops Koin, so the next test
        // starts from nothing.
        override fun after() { backends.forEach { it.close() }; System.clearProperty("deepdraw.baseUrl"); stopKoin() }
    }
    /**
     * Innermost rule, so the activity launches only after before() has prepared the backend and
     * DataStore.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to 15 s for a node with the tag or, when no tag is given, with the text.
     */
    private fun waitFor(tag: String? = null, text: String? = null) = compose.waitUntil(15_000) {
        (if (tag != null) compose.onAllNodesWithTag(tag) else compose.onAllNodesWithText(text!!)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun startReachesMainThroughTheSplash() {
        waitFor(tag = "Main")
        // A value of 1 has only the lowest bit set.
        assertEquals(1, runBlocking { DataStoreHelper.getInt("active_bitmap_30", 0) }) // the splash recorded today
    }

    @Test fun adShowsAndSkipLeadsToMain() {
        waitFor(text = "Ad")
        compose.waitUntil(5_000) { runBlocking { DataStoreHelper.getLong("last_splash_time", 0L) } > 0 } // its time is recorded
        compose.onNodeWithText("Skip").performClick()
        waitFor(tag = "Main")
    }

    @Test fun promptRetryReachesMain() {
        waitFor(text = "Retry")
        // The backend comes up only after the prompt has shown, so Retry is what reaches Main.
        backends += AppBackend().install()
        compose.onNodeWithText("Retry").performClick()
        waitFor(tag = "Main")
    }

    @Test fun promptLeaveExits() {
        waitFor(text = "Leave")
        compose.onNodeWithText("Leave").performClick()
        compose.waitUntil(5_000) { compose.activity.isFinishing }
    }
}
