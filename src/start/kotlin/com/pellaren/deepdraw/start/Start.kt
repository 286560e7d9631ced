/*
 * Drives a full app launch under Robolectric with native graphics. It sets up the Compose
 * resources provider, installs the loopback backend and starts MainActivity, as an ACTION_VIEW
 * intent when start.link is set. It then polls the visible texts and prints each new screen.
 * Polling stops after 30 seconds, or once at least two screens were seen and the texts have stayed
 * unchanged for 3 seconds. Finally it prints any stored deep link and saves a screenshot.
 */
package com.pellaren.deepdraw.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pellaren.deepdraw.MainActivity
import com.pellaren.deepdraw.savePng
import com.pellaren.deepdraw.visibleTexts
import navigation.DeepLinkHolder
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.AppBackend
import java.io.File
import java.time.Duration

/** Not a test: `mvn -Pstart test [-Dstart.link=deepdraw://...]` launches the app under Robolectric,
 *  against the loopback AppBackend, prints the texts of each screen it shows (the splash, then Main)
 *  and writes target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun start() {
        // Set up before the activity launches, so the screens' resource lookups have a context
        // from the first frame.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        AppBackend().install().use { backend ->
            val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            System.getProperty("start.link")?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
            println("== start: MainActivity (backend ${backend.baseUrl})")
            ActivityScenario.launch<MainActivity>(intent).use { s ->
                s.onActivity { a ->
                    var last: List<String>? = null
                    var screens = 0
                    var changed = System.currentTimeMillis()
                    val end = changed + 30_000
                    // For example, a splash at 0.4 s and a Main screen at 1.2 s that never changes
                    // end the loop near 4.2 s; with fewer than two screens the loop runs the full
                    // 30 s.
                    while (System.currentTimeMillis() < end && (screens < 2 || System.currentTimeMillis() - changed < 3_000)) {
                        // Advances the paused main looper's clock so posted work and animations
                        // run; the sleep gives background threads time to progress.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                        Thread.sleep(20)
                        val texts = a.visibleTexts()
                        if (texts == last) continue
                        println("== screen ${++screens}:" + if (texts.isEmpty()) " (no texts)" else "")
                        texts.forEach { println("  | $it") }
                        last = texts
                        changed = System.currentTimeMillis()
                    }
                    DeepLinkHolder.store.link.value?.let { println("== deep link stored: $it") }
                    println("== screenshot: " + a.savePng(File("target/start.png")).absolutePath)
                }
            }
        }
    }
}
