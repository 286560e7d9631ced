/*
 * Drives AppDownLoadReceiver directly with intents carrying key_url and key_name, against an
 * AdServer that serves APK bytes. action_continue resumes a partial file in
 * InstallUtils.downloadDir, and action_install starts an ACTION_VIEW intent with a content URI.
 * Names that lead out of that directory, or that match no file, start nothing. TranslucentActivity
 * handles the same install intent and then finishes.
 */
package com.pellaren.sdk.adunion

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.pellaren.sdk.adunion.foundation.AppDownLoadReceiver
import com.pellaren.sdk.adunion.widgets.TranslucentActivity
import download.InstallUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.AdServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Calls onReceive directly, without registering the receiver.
     */
    private fun send(action: String, url: String, name: String) =
        AppDownLoadReceiver().onReceive(app, Intent(action).putExtra("key_url", url).putExtra("key_name", name))

    /**
     * use closes the server when the test ends.
     */
    @Test fun downloadsInstallsAndRefusesOutsideNames() = AdServer().install().use { server ->
        val url = server.baseUrl + "download/game.apk"
        val file = File(InstallUtils.downloadDir(app), "game.apk")
        // a partly downloaded file goes on from where it stopped
        file.parentFile!!.mkdirs()
        file.writeBytes(server.apk("game.apk").copyOf(1000))
        send("action_continue", url, "game.apk")
        awaitMain { file.length() == server.apk("game.apk").size.toLong() }
        assertArrayEquals(server.apk("game.apk"), file.readBytes())

        send("action_install", url, "game.apk")
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The package is handed over through a file provider's content URI under by_download, not
        // through a file path.
        assertEquals("content://com.pellaren.deepdraw.adunion.fileprovider/by_download/game.apk", installer.data.toString())

        File(app.filesDir, "x").writeText("outside")
        send("action_install", url, "../x")
        send("action_install", url, "missing.apk")
        assertNull(shadowOf(app).nextStartedActivity)

        // the notification's install screen does the same, then ends
        val screen = Robolectric.buildActivity(TranslucentActivity::class.java,
            Intent("action_install").putExtra("key_url", url).putExtra("key_name", "game.apk")).setup().get()
        assertTrue(screen.isFinishing)
        // The screen produces the same data URI that the receiver did.
        assertEquals(installer.data, shadowOf(app).nextStartedActivity.data)
    }
}
