/*
 * Robolectric tests for PortraitAdActivity. Launched with adtype and adp extras, it takes the
 * entity placed in AdEntityHolder.entityStore and shows a fragment of the matching type in
 * R.id.container. The tests check the fragment's view tree, the keep-screen-on flag, that back
 * presses are swallowed, that an unknown type finishes, and that recreation keeps a single
 * fragment.
 */
package com.pellaren.sdk.adunion

import ad.AdEntityHolder
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import com.pellaren.sdk.adunion.widgets.AdMaterialView
import com.pellaren.sdk.adunion.widgets.PortraitAdActivity
import interstitial.InterstitialAdEntity
import interstitial.InterstitialFragment
import material.AdMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdActivityTest {
    /**
     * Runs the activity to resumed and then idles the main looper so that pending fragment
     * transactions commit before the assertions.
     */
    private fun launch(type: String) = Robolectric.buildActivity(PortraitAdActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), PortraitAdActivity::class.java)
            .putExtra("adtype", type).putExtra("adp", "inter_main")).setup().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun interstitialEntityShowsItsFragment() {
        // The entity must be stored before launch, because the activity looks for it when it is
        // created.
        AdEntityHolder.entityStore.put(InterstitialAdEntity(AdMaterial(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))))
        val activity = launch("interstitial").get()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(fragment is InterstitialFragment)
        val page = fragment!!.requireView() as ViewGroup
        // The AdMaterialView sits two levels below the fragment's root.
        assertTrue((page.getChildAt(0) as ViewGroup).getChildAt(0) is AdMaterialView)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Back is consumed while the ad shows, so the activity keeps running.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test fun unknownTypeFinishes() {
        assertTrue(launch("splash").get().isFinishing)
    }

    @Test fun recreatedActivityShowsOneAd() {
        AdEntityHolder.entityStore.put(InterstitialAdEntity(AdMaterial(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))))
        // recreate() rebuilds the activity from saved state; one fragment afterwards means the
        // restored fragment was not added a second time.
        val activity = launch("interstitial").recreate().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }
}
