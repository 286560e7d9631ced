/*
 * Checks that PersonalRecommendJob variant 1 turns personal recommendation off in both the ad SDK
 * and the app's own storage. The SDK is first initialised with recommendation on. The test blocks
 * until the success callback fires, so the later change from true to false can only come from the
 * job.
 */
package app.ui

import androidx.test.core.app.ApplicationProvider
import app.points.AiService
import com.pellaren.deepdraw.data.BackendCase
import com.pellaren.sdk.adunion.api.BYADUnionSDK
import com.pellaren.sdk.adunion.api.BYAdError
import com.pellaren.sdk.adunion.api.BYSDKInitializeParameters
import com.pellaren.sdk.adunion.api.OnBYSDKInitializeCompleteCallback
import com.pellaren.sdk.adunion.awaitMain
import com.pellaren.sdk.adunion.sdkRecommend
import common.AggregateLoadState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import startup.SdkInitializer
import stubs.AdServer
import util.appDataStore
import util.readInt

class PersonalRecommendJobTest : BackendCase() {
    /** Variant 1, the recommendation switch: the app keeps it and the initialised SDK takes it. */
    @Test fun switchesTheAppAndTheSdk() = AdServer().install().use {
        // Resets the shared initializer state, so this initialisation does not start from whatever
        // state an earlier test left behind.
        SdkInitializer.state.set(AggregateLoadState.UnStart)
        var done = false
        val params = BYSDKInitializeParameters.Builder("by_app_demo", "by_token_demo").personalRecommend(true).build()
        BYADUnionSDK.getInstance().initialize(ApplicationProvider.getApplicationContext(), params, object : OnBYSDKInitializeCompleteCallback {
            override fun onInitializeSuccess() { done = true }
            // A failed initialisation throws through error(), which fails the test rather than
            // leaving awaitMain waiting.
            override fun onInitializeFail(error: BYAdError) = error(error.toString())
        })
        awaitMain { done }
        assertTrue(sdkRecommend)
        val service = AiService()
        runBlocking { PersonalRecommendJob(1, false, service).run() }
        assertFalse(sdkRecommend)
        // Polled rather than read once, because the stored write may land after run returns. The
        // default of 1 means a missing key never passes.
        waitUntil { readInt(appDataStore(), "personal_recommend", 1) == 0 }
    }
}
