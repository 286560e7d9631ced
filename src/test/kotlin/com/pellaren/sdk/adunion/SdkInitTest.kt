/*
 * Robolectric tests of the ad SDK's initialization against a local AdServer. Each test starts a
 * new server, which points the SDK at itself, and resets SdkInitializer's state to UnStart so the
 * shared SDK object can initialize again. Each test then calls initialize through init(), which
 * pumps the main looper until a callback arrives. The tests check three things: a finished init is
 * answered without a second request, a rejected token fails and can be retried, and the
 * recommendation and policy setters take effect only after success.
 */
package com.pellaren.sdk.adunion

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pellaren.sdk.adunion.api.BYADUnionSDK
import com.pellaren.sdk.adunion.api.BYAdError
import com.pellaren.sdk.adunion.api.BYSDKInitializeParameters
import com.pellaren.sdk.adunion.api.OnBYSDKInitializeCompleteCallback
import common.AggregateLoadState
import core.AdPolicyManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import startup.SdkInitializer
import stubs.AdServer

/** Runs the main looper until the condition holds (callbacks come on the main thread). */
fun awaitMain(condition: () -> Boolean) {
    // The ten-second limit makes a callback that never arrives fail the test with "timed out"
    // instead of hanging it. Each pass idles the main looper so posted callbacks can run, then
    // sleeps so the server thread can answer.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The personal recommendation switch the SDK's ad requests would use (it has no getter). */
val sdkRecommend: Boolean
    get() = AdPolicyManager::class.java.getDeclaredField("recommend").apply { isAccessible = true }.getBoolean(AdPolicyManager)

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkInitTest {
    private val sdk = BYADUnionSDK.getInstance()
    private lateinit var server: AdServer

    /** Collects what the SDK reports. */
    private class Result : OnBYSDKInitializeCompleteCallback {
        var success: Boolean? = null
        var error: BYAdError? = null
        override fun onInitializeSuccess() { success = true }
        override fun onInitializeFail(error: BYAdError) { success = false; this.error = error }
    }

    // The parameters use appId by_app_demo with the given token, and AdServer accepts that app
    // only with by_token_demo. The call blocks until either callback has set success.
    private fun init(token: String = "by_token_demo") = Result().also { result ->
        val params = BYSDKInitializeParameters.Builder("by_app_demo", token)
            .appChannel("store").personalRecommend(true).policyId("p1").build()
        sdk.initialize(ApplicationProvider.getApplicationContext(), params, result)
        awaitMain { result.success != null }
    }

    @Before fun setUp() {
        server = AdServer().install()
        // The SDK object comes from getInstance and is shared by all tests, so its init state is
        // put back to UnStart. Otherwise a success left over from an earlier test could be
        // reported at once, with no request reaching this test's server.
        SdkInitializer.state.set(AggregateLoadState.UnStart)
    }

    @After fun tearDown() = server.close()

    @Test fun initSucceedsAndARepeatStartsNothing() {
        assertEquals(true, init().success)
        assertTrue(sdk.isInitSuccess())
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, sdk.getUid().length)
        assertTrue(sdkRecommend)
        assertEquals("p1", AdPolicyManager.policyId)

        // done: reported at once, no second request
        assertEquals(true, init().success)
        // Only the first init reached the server; the second was answered from the finished state.
        assertEquals(1, server.initRequests.size)
    }

    @Test fun badCodeFailsThenRetrySucceeds() {
        val failed = init(token = "wrong")
        assertEquals(false, failed.success)
        // 1001 is the SDK's own code for the failed request; the server's 4001 and its message
        // appear only inside msg.
        assertEquals(1001, failed.error!!.code)
        assertEquals("request fail, error code: 4001, error message: unknown app or token: by_app_demo", failed.error!!.msg)
        assertFalse(sdk.isInitSuccess())

        assertEquals(true, init().success)
        // The retry sends a new request, so a failed init does not leave the SDK stuck.
        assertEquals(2, server.initRequests.size)
    }

    @Test fun optionsIgnoredBeforeSuccess() {
        // Known values are set directly first, so the asserts below show that the SDK calls made
        // before init changed nothing.
        AdPolicyManager.setPersonalRecommend(false)
        AdPolicyManager.policyId = ""
        sdk.setPersonalRecommend(true)
        sdk.setPolicyId("early")
        assertFalse(sdkRecommend)
        assertEquals("", AdPolicyManager.policyId)

        init()
        sdk.setPersonalRecommend(false)
        sdk.setPolicyId("late")
        // This is false because setPersonalRecommend(false), called after init, replaced the true
        // passed in the parameters.
        assertFalse(sdkRecommend)
        assertEquals("late", AdPolicyManager.policyId)
    }
}
