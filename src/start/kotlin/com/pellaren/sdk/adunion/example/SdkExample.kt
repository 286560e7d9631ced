/*
 * Runs the ad SDK's initialize against a loopback AdServer and prints the outcome. The loop idles
 * the paused main looper so that work posted there, such as SdkInitializer's reports, can run and
 * set result. It gives up after 10 seconds and leaves result null. The uid and
 * SdkInitializer.state are read afterwards to show what the init left behind.
 */
package com.pellaren.sdk.adunion.example

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pellaren.sdk.adunion.api.BYADUnionSDK
import com.pellaren.sdk.adunion.api.BYAdError
import com.pellaren.sdk.adunion.api.BYSDKInitializeParameters
import com.pellaren.sdk.adunion.api.OnBYSDKInitializeCompleteCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import startup.SdkInitializer
import stubs.AdServer

/** Not a test: `mvn -Psdk-example test [-Dsdk.token=...]` initialises the ad SDK against the loopback
 *  AdServer under Robolectric and prints the result, the uid and the state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkExample {
    @Test fun start() {
        AdServer().install().use { server ->
            val sdk = BYADUnionSDK.getInstance()
            var result: String? = null
            // The token comes from -Dsdk.token, else by_token_demo; the app id is fixed.
            val params = BYSDKInitializeParameters.Builder("by_app_demo", System.getProperty("sdk.token", "by_token_demo"))
                .appChannel("example").build()
            sdk.initialize(ApplicationProvider.getApplicationContext(), params, object : OnBYSDKInitializeCompleteCallback {
                override fun onInitializeSuccess() { result = "success" }
                override fun onInitializeFail(error: BYAdError) { result = "fail: $error" }
            })
            val end = System.currentTimeMillis() + 10_000
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            println("== ad SDK ${sdk.getSDKVersion()} (ad server ${server.baseUrl})")
            println("  | result: $result")
            println("  | uid: ${sdk.getUid()}")
            // Shows LoadSuccess or LoadFail after a finished init; it may still be Loading or
            // UnStart if the wait ran out.
            println("  | state: ${SdkInitializer.state.get()}")
        }
    }
}
