/*
 * Hosts a full-screen reward or interstitial ad. onCreate reads the ad type name from the intent,
 * fetches the stored entity from AdEntityHolder.entityStore and shows the matching fragment. It
 * finishes the activity when either step yields nothing usable. Subclasses build the fragment for
 * aggregate reward results. While resumed, the screen is kept on and the system bars are styled.
 * On destroy, the holder's activity reference is cleared only if it still points here.
 */
package com.pellaren.sdk.adunion.widgets

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pellaren.sdk.adunion.R
import display.WindowUtils
import thread.MainThread
import ad.AdType
import ad.AggregateRewardAdResult
import ad.AggregateRewardAdFragment
import ad.AdEntityHolder
import interstitial.InterstitialAdEntity
import interstitial.InterstitialFragment
import reward.RewardAdEntity
import reward.RewardAdFragment

/**
 * 本activity 用于 1、全屏激励视频的显示；2、插页的显示;
 */
@Keep
abstract class AdActivity : AppCompatActivity() {

    companion object {

        /**
         * Intent parameter name of the ad type.
         */
        private const val AD_TYPE_PARAMETER_NAME = "adtype"

        /**
         * Intent parameter name of the ad p.
         */
        private const val ADP_PARAMETER_NAME =
            "adp"
    }

    /**
     * create an aggregation reward fragment.
     */
    internal abstract fun createAggregateRewardAdFragment(rewardAd: AggregateRewardAdResult): AggregateRewardAdFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the reset orientation is already in place when the base
        // activity starts. It applies only on API 26 with a translucent or floating theme.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation()
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.by_act_ad)

        val adTypeName = intent.getStringExtra(AD_TYPE_PARAMETER_NAME) ?: ""
        // When no AdType has the given typeName, the lookup yields null and the else branch
        // finishes the activity.
        when (runCatching {
            AdType
                .values()
                .firstOrNull {
                    it.typeName == adTypeName
                }
        }.getOrNull()
        ) {
            AdType.REWARD -> initForRewardAd()
            AdType.INTERSTITIAL -> initForInterstitial()
            else -> MainThread.runOnUi { finish() }
        }
    }

    /**
     * 部分机型在8.0 上方向的适配，透明的activity 固定方向
     */
    private fun fixOrientation(): Boolean {
        try {
            // Writes SCREEN_ORIENTATION_UNSPECIFIED into Activity's private mActivityInfo field. A
            // reflection failure is logged and returns false, which onCreate ignores.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo = field[this] as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Shows the reward fragment that fits the stored entity, or finishes the activity.
     */
    private fun initForRewardAd() {
        // The stored entity's type, not the intent's ad type, picks the fragment. An aggregate
        // result gets the subclass fragment; a plain RewardAdEntity gets RewardAdFragment.
        // Anything else finishes the activity.
        when (val result = AdEntityHolder.entityStore.findEntity(this)) {
            is AggregateRewardAdResult -> showAdFragment(
                createAggregateRewardAdFragment(
                    result
                )
            )

            is RewardAdEntity -> showAdFragment(RewardAdFragment().apply {
                entity = result
            })

            else -> MainThread.runOnUi { finish() }
        }
    }

    private fun initForInterstitial() {
        val result = AdEntityHolder.entityStore.findEntity(this)
        // A stored entity of any other type is handled as absent.
        val entity = result as? InterstitialAdEntity

        if (entity == null) {
            MainThread.runOnUi { finish() }
            return
        }

        val fragment = InterstitialFragment()
        fragment.entity = entity
        showAdFragment(fragment)
    }

    private fun getAdp(): String {
        return intent.getStringExtra(ADP_PARAMETER_NAME) ?: ""
    }

    /**
     * Show the given ad fragment.
     *
     * @param fragment The ad fragment to show.
     */
    private fun showAdFragment(fragment: Fragment) {
        // Replaces at once any fragment restored with the activity, so one ad fragment shows. Goes
        // through even after state is saved. The fragment may then be missing after a restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitNowAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Prevent the user from leaving the ad.
    }

    override fun onDestroy() {
        super.onDestroy()

        // Locks the same store object used as the monitor here. The identity check leaves alone a
        // reference that another activity has set since.
        synchronized(AdEntityHolder.entityStore) {
            if (AdEntityHolder.activityRef.get() === this) {
                AdEntityHolder.activityRef.clear()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // The screen stays on only between onResume and onPause.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setSystemBars()
    }

    @Suppress("deprecation")
    private fun setSystemBars() {
        // Only LandscapeAdActivity goes edge to edge. From API 28, content may extend into
        // short-edge cutouts. From API 30, system bars are hidden and come back briefly on swipe.
        // Every other case gets a black status bar.
        if (this is LandscapeAdActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val windowLayoutParams = window.attributes
                WindowUtils.allowShortEdges(windowLayoutParams)
                window.attributes = windowLayoutParams
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.statusBarColor = Color.TRANSPARENT
                window.setDecorFitsSystemWindows(false)
                val windowInsetsController = window.insetsController
                windowInsetsController?.hide(WindowInsets.Type.systemBars())
                if (windowInsetsController != null) {
                    windowInsetsController.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                window.statusBarColor = Color.BLACK
            }
        } else {
            window.statusBarColor = Color.BLACK
        }
    }

    /**
     * Reads the platform's internal Window styleable by reflection and asks
     * ActivityInfo.isTranslucentOrFloating about this activity's theme. Any reflection failure
     * yields false, so the orientation fix is skipped.
     */
    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        try {
            val styleableRClass = Class.forName("com.android.internal.R\$styleable")
            val windowStyleable = styleableRClass.getField("Window")[null] as IntArray
            val typedArray = obtainStyledAttributes(windowStyleable)
            val method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            method.isAccessible = true
            isTranslucentOrFloating = method.invoke(null, typedArray) as Boolean
            method.isAccessible = false
            typedArray.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isTranslucentOrFloating
    }
}
