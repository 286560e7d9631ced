/*
 * Inflates a rewarded-ad layout, fills it with image or video material from an AdMaterialResource,
 * and runs a per-second countdown that grants the reward once and then shows the close button. The
 * countdown runs on a main-looper Handler posting AD_COUNTDOWN_MESSAGE: onAdExposed starts it,
 * pauseNativeAdView stops it, resumeNativeAdView restarts it and releaseNativeAdView drops pending
 * ticks. Video prepared and failure callbacks from the material view come back here and are passed
 * on to the listeners given to setOnVideoMaterialListener. The close button leads to
 * nativeAd.close, and the finished countdown leads to nativeAd.notifyRewarded.
 */
package com.pellaren.sdk.adunion.widgets.reward

import Y.AdInfo
import Y.AdInfoChecker
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.viewbinding.ViewBindings
import b0.AdMaterialResource
import b0.MaterialLifecycle
import b0.MaterialType
import b0.TabItemClickHandler
import com.pellaren.sdk.adunion.widgets.AdLogView
import com.pellaren.sdk.adunion.widgets.AdMaterialView
import com.pellaren.sdk.adunion.widgets.WidgetSize
import m0.LifecycleMaterialView
import m0.LoadMaterialFailListener
import m0.SkipButtonIgnore
import m0.VideoMaterialPreparedListener
import m0.changeVisibility
import m0.toggleVisibility
import o0.RewardNativeAd
import q0.RewardAdView
import q6.AdInfoUtils
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class CommonNativeRewardAdView(context: Context, private val nativeAd: RewardNativeAd) :
    RewardAdView, LoadMaterialFailListener, VideoMaterialPreparedListener {

    /**
     * Must stay above the other view properties, because each findRequiredView call searches this
     * root and would otherwise read it before it is initialized.
     */
    private val root: RelativeLayout =
        LayoutInflater.from(context).inflate(2131427374, null, false) as RelativeLayout
    private val adLogo: AdLogView = findRequiredView(2131230860)

    init {
        // The layout must contain this container even though it is not kept
        findRequiredView<LinearLayout>(2131230866)
    }

    private val materialView: AdMaterialView = findRequiredView(2131230867)
    private val muteButton: CheckBox = findRequiredView(2131230873)
    private val closeButton: ImageView = findRequiredView(2131230899)
    private val countdownText: TextView = findRequiredView(2131230917)
    /**
     * Built on first use as a read-only copy holding the root and the material view, in that
     * order.
     */
    private val clickViews: List<View> by lazy { mutableListOf<View>().apply { add(root);add(materialView) }.toList() }
    private var onVideoMaterialPreparedEventListener: VideoMaterialPreparedListener? = null
    private var onLoadMaterialFailListener: LoadMaterialFailListener? = null

    /**
     * Wraps the close button, and its percent is set in the second init block from
     * ignoreSkipPercent.
     */
    private val buttonIgnore = SkipButtonIgnore(closeButton)
    /**
     * Starts at 25 and is the number shown next; updateCountdown lowers it by one per tick until
     * it reaches 0.
     */
    private var countdownSeconds = 25

    @JvmField
    var AD_COUNTDOWN_MESSAGE = 2001

    /**
     * Posts to the main looper, so every scheduled tick runs updateCountdown on the main thread.
     */
    private val countdownHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == AD_COUNTDOWN_MESSAGE) {
                updateCountdown()
            }
        }
    }

    // Looks up a child of the inflated layout, failing the same way a view binding does when it is missing
    private fun <T : View> findRequiredView(id: Int): T =
        ViewBindings.findChildViewById(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    override fun getRootView(): ViewGroup = root

    fun getContext(): Context = root.context

    private val adInfo: AdInfo
        get() = nativeAd.getAdInfo()

    private val isRewarded = AtomicBoolean(false)

    init {
        countdownText.text = countdownSeconds.toString()

        closeButton.toggleVisibility(false)
        closeButton.setOnClickListener { onClose() }

        buttonIgnore.setIgnoreSkipPercent(ignoreSkipPercent)
    }

    /**
     * Yields 0 unless AdInfoChecker enables ignore-skip for this ad's info, in which case
     * AdInfoUtils supplies the percent.
     */
    private val ignoreSkipPercent: Int
        get() {
            val adInfo = adInfo
            if (AdInfoChecker.isIgnoreSkipEnabled(adInfo)) {
                return AdInfoUtils.getIgnoreSkipPercent(adInfo)
            }
            return 0
        }

    private fun onClose() {
        nativeAd.close()
    }

    fun getMuteButton(): CheckBox = muteButton

    fun addMaterialView(materialView: LifecycleMaterialView) {
        this.materialView.addMaterialView(materialView)
    }

    fun hideAdLogo() {
        adLogo.changeVisibility(false)
    }

    fun toggleCloseButton(visible: Boolean) {
        if (visible) {
            closeButton.toggleVisibility(true)
        } else {
            closeButton.toggleVisibility(false)
        }
    }

    /**
     * Zero or negative values are ignored and the current count is kept. The visible text keeps
     * its old number until the next updateCountdown.
     */
    fun setCountDownDurationInSeconds(countdownSeconds: Int) {
        if (countdownSeconds > 0) {
            this.countdownSeconds = countdownSeconds
        }
    }

    /**
     * Shows the current count, then either schedules the next tick or finishes. With a count of 3,
     * the calls show 3, 2, 1 and 0 one second apart, and the call that shows 0 grants the reward,
     * shows the close button and hides the text without scheduling again.
     */
    fun updateCountdown() {
        var duration = countdownSeconds
        if (duration < 0) duration = 0
        countdownText.text = duration.toString()

        if (countdownSeconds > 0) {
            countdownSeconds--
            countdownHandler.removeMessages(AD_COUNTDOWN_MESSAGE)
            countdownHandler.sendEmptyMessageDelayed(
                AD_COUNTDOWN_MESSAGE,
                1 * 1000L
            )
        } else {
            onRewarded()
            closeButton.toggleVisibility(true)
            countdownText.toggleVisibility(false)
        }
    }

    private fun onRewarded() {
        // compareAndSet lets notifyRewarded fire at most once, even if the zero branch runs again,
        // for example after resumeNativeAdView queues another tick.
        if (isRewarded.compareAndSet(false, true)) {
            nativeAd.notifyRewarded(true)
        }
    }

    override fun getClickViews(): List<View> = clickViews

    override fun getLifecycleMaterial(): MaterialLifecycle? {
        return materialView
    }

    override fun getCurrentPosition(): Int = materialView.getCurrentPosition()

    override fun getDuration(): Int = materialView.getDuration()

    /**
     * The material pair holds the data in first and the type in second. Returns true only when the
     * material was handed to the view: a missing bitmap and RICH material both give false.
     */
    override fun updateAdMaterial(resource: AdMaterialResource, availableSize: WidgetSize): Boolean {
        adLogo.update(resource.logo, resource.logoLabel)
        materialView.autoAdjustLayout(availableSize)

        val type = resource.material.second
        val data = resource.material.first
        return when (type) {
            MaterialType.IMAGE, MaterialType.GIF -> {
                // For images and GIFs the data string is the key into resource.bitmaps.
                val bitmap = resource.bitmaps[data]
                if (bitmap != null) {
                    materialView.updateImageMaterial(bitmap)
                    true
                } else {
                    false
                }
            }
            MaterialType.VIDEO -> {
                // Passes this view as both listeners, so video events reach the listeners from
                // setOnVideoMaterialListener; before those are set the events are dropped.
                materialView.updateVideoMaterial(data, this, this)
                true
            }
            MaterialType.RICH -> {
                false
            }
        }
    }

    override fun init(nativeAdInfo: TabItemClickHandler) {

    }

    override fun onVideoMaterialPrepared(videoSize: WidgetSize, isPrepared: Boolean) {
        onVideoMaterialPreparedEventListener?.onVideoMaterialPrepared(videoSize,isPrepared)
    }

    override fun setOnVideoMaterialListener(
        preparedEvenListener: VideoMaterialPreparedListener,
        loadMaterialFailListener: LoadMaterialFailListener
    ) {
        onVideoMaterialPreparedEventListener = preparedEvenListener
        onLoadMaterialFailListener = loadMaterialFailListener
    }

    override fun onShowMaterialFail(error: Throwable) {
        onLoadMaterialFailListener?.onShowMaterialFail(error)
    }

    override fun onAdExposed() {
        updateCountdown()
    }

    override fun resumeNativeAdView() {
        getLifecycleMaterial()?.resumeMaterial()
        // Only schedules a tick when none is pending, so calling resume twice does not queue two
        // ticks.
        if (!countdownHandler.hasMessages(AD_COUNTDOWN_MESSAGE)) {
            countdownHandler.removeMessages(AD_COUNTDOWN_MESSAGE)
            countdownHandler.sendEmptyMessageDelayed(
                AD_COUNTDOWN_MESSAGE,
                1 * 1000L
            )
        }
    }

    override fun pauseNativeAdView() {
        getLifecycleMaterial()?.pauseMaterial()
        // Removing the pending tick freezes the count at its current value until
        // resumeNativeAdView schedules the next tick.
        countdownHandler.removeMessages(AD_COUNTDOWN_MESSAGE)
    }

    override fun releaseNativeAdView() {
        super.releaseNativeAdView()
        // Clears the pending tick so no countdown update runs after release.
        countdownHandler.removeMessages(AD_COUNTDOWN_MESSAGE)
    }
}
