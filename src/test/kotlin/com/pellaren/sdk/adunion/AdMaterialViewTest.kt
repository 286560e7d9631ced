/*
 * Tests AdMaterialView's video path under Robolectric's ShadowMediaPlayer. A URL registered with
 * MediaInfo lets the view's player prepare it. The tests check how the TextureView is sized
 * against the video's aspect ratio, and that after releaseMaterial the view reports no duration
 * until the new player is ready.
 */
package com.pellaren.sdk.adunion

import android.media.MediaPlayer
import android.os.Looper
import android.view.TextureView
import androidx.test.core.app.ApplicationProvider
import com.pellaren.sdk.adunion.widgets.AdMaterialView
import com.pellaren.sdk.adunion.widgets.WidgetSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ui.LoadMaterialFailListener
import ui.VideoMaterialPreparedListener

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdMaterialViewTest {
    @Test fun videoLayoutFollowsAspectRatio() {
        val url = "http://127.0.0.1/ad.mp4"
        // MediaInfo takes a duration of 15000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(15_000, 0))
        val prepared = mutableListOf<String>()
        val view = AdMaterialView(ApplicationProvider.getApplicationContext())
        view.updateVideoMaterial(url, object : VideoMaterialPreparedListener {
            override fun onVideoMaterialPrepared(size: WidgetSize, isPrepared: Boolean) { prepared += "$size" }
        }, object : LoadMaterialFailListener {
            // Rethrows, so any load failure fails the test.
            override fun onShowMaterialFail(throwable: Throwable) = throw throwable
        })
        // The one TextureView child, whose layout params the assertions read.
        val video = (0 until view.childCount).map { view.getChildAt(it) }.single { it is TextureView }
        // The parent is 1000 by 1000, so its ratio is 1.0.
        view.autoAdjustLayout(WidgetSize(1000, 1000))

        // 16:9 in a square: fitted with its own ratio
        view.onVideoSizeChanged(MediaPlayer(), 1920, 1080)
        assertEquals(1000 to 562, video.layoutParams.width to video.layoutParams.height)
        // 10:9 is within 0.5 of 1:1: fills the parent
        view.onVideoSizeChanged(MediaPlayer(), 1000, 900)
        assertEquals(1000 to 1000, video.layoutParams.width to video.layoutParams.height)
        // Each size change reports to the prepared listener once.
        assertEquals(2, prepared.size)
    }

    @Test fun videoAfterReleaseWaitsForItsOwnPlayer() {
        val listener = object : VideoMaterialPreparedListener, LoadMaterialFailListener {
            override fun onVideoMaterialPrepared(size: WidgetSize, isPrepared: Boolean) {}
            override fun onShowMaterialFail(throwable: Throwable) = throw throwable
        }
        val (first, second) = "http://127.0.0.1/a.mp4" to "http://127.0.0.1/b.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), ShadowMediaPlayer.MediaInfo(15_000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), ShadowMediaPlayer.MediaInfo(30_000, -1))
        val view = AdMaterialView(ApplicationProvider.getApplicationContext())
        view.updateVideoMaterial(first, listener, listener)
        // Idling lets the first player finish preparing, so its duration of 15000 is known.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(15_000, view.duration)

        view.releaseMaterial()
        view.updateVideoMaterial(second, listener, listener)
        // The view shows 0 rather than the first player's 15000 while the second player has not
        // finished preparing.
        assertEquals(0, view.duration)
    }
}
