/*
 * Shows one ad's content, either a bitmap or a video, inside a FrameLayout. The init block adds a
 * hidden ImageView and a hidden TextureView, and each update method makes one of them, or a view
 * passed to addMaterialView, the current materialView. For video, startPlay builds a MediaPlayer
 * that prepares asynchronously and calls back into this class: onPrepared sets the prepared flag,
 * and onVideoSizeChanged records the size and redoes the layout. The needShow flag is set by
 * show() on attach and cleared on detach, and it decides whether a prepared player may start.
 * Sizing needs both the container size from autoAdjustLayout and the content's natural size.
 */
package com.pellaren.sdk.adunion.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.Keep

import material.MaterialLifecycle

import com.pellaren.sdk.adunion.api.AdFailException

import common.AdLogHolder

import ad.setVisible
import ui.LifecycleMaterialView
import ui.LoadMaterialFailListener
import ui.VideoMaterialPreparedListener

import core.AdErrorCode

import kotlin.math.abs

/**
 * 广告内容视图。
 *
 * 监听并支持控制视频生命周期。
 *
 * [AdMaterialView] 由于同时需要展示图片和视频，因此会持有一个 [ImageView] 和一个 [TextureView]，
 * 并根据当前广告元素的类型，动态调整要显示的内容。
 *
 * @suppress
 */
@Keep
class AdMaterialView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) , TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnErrorListener, MaterialLifecycle {

    private val imageMaterialView: ImageView
    private val videoMaterialView: TextureView
    /**
     * Null until startPlay succeeds and again after releaseMaterial; startPlay builds a player
     * only while this is null, so at most one exists.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set in onSurfaceTextureAvailable and released on destroy, so it can still be null when
     * startPlay hands it to a new player.
     */
    private var surface: Surface? = null

    /**
     * True from show() until detach; onPrepared and playOrPause(false) start playback only while
     * it is true.
     */
    private var needShow: Boolean = false
    /**
     * Set by onPrepared and cleared only by releaseMaterial; the position, duration and
     * pause/resume paths check it before touching the player.
     */
    private var isMediaPlayPrepared: Boolean = false
    private var videoUrl: String? = null
    private var onVideoMaterialPreparedEventListener: VideoMaterialPreparedListener? = null
    private var onLoadMaterialFailListener: LoadMaterialFailListener? = null
    /**
     * The setter changes the volume of an existing player at once; with no player only the flag is
     * stored.
     */
    var isMute: Boolean = true
        set(value) {
            if (value) {
                mediaPlayer?.setVolume(0f, 0f)
            } else {
                mediaPlayer?.setVolume(1f, 1f)
            }
            field = value
        }

    /**
     * The view whose layout params adjustMaterialLayout, updateMaterialLayout and
     * setMaterialGravity change: whichever of the image view, the TextureView or an added view was
     * set last.
     */
    private var materialView: View? = null

    /**
     * 当前广告元素是视频，则为 true，否则为 false。
     *
     * 未更新元素之前，默认为 `false`（图片）。
     */
    private var isVideoMaterial: Boolean = false

    /**
     * Receives pause, resume and release after this class has handled its own player; it is
     * cleared on release.
     */
    private var lifecycleMaterial: MaterialLifecycle? = null

    init {
        imageMaterialView = ImageView(context).apply {
            setVisible(false)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        addView(imageMaterialView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        videoMaterialView = TextureView(context).apply {
            setVisible(false)
        }
        // The TextureView starts centred and only 1 pixel high; updateMaterialLayout gives it a
        // real size once the video size is known.
        LayoutParams(LayoutParams.MATCH_PARENT, 1).apply {
            gravity = Gravity.CENTER
            addView(videoMaterialView, this)
        }

        // No player exists yet, so this only stores true.
        isMute = true
    }

    // 缓存可用 size 和原始 size
    private var availableSize: WidgetSize? = null
    /**
     * Natural content size, taken from the bitmap or from the video size callback.
     */
    private var materialOriginSize: WidgetSize? = null

    /**
     * Does nothing until both availableSize and materialOriginSize are set, so it is called from
     * each place that sets either one.
     */
    private fun adjustMaterialLayout() {
        availableSize?.also { parentSize ->
            if (null == materialOriginSize) {
                return@also
            }

            val originSize = materialOriginSize!!

            // Ratios within 0.5 simply fill the parent; a 1000x1000 image (ratio 1.0) in a
            // 1080x1920 parent (0.5625) differs by 0.4375 and becomes 1080x1920.
            if (isRatioSimilar(parentSize.ratio, originSize.ratio)) {
                AdLogHolder.logger.log(Log.VERBOSE, "similar material layout, parent: $parentSize, original material: $originSize")
                updateMaterialLayout(parentSize.intWidth, parentSize.intHeight)
            } else {
                // A 1920x1080 video (1.778) in a 1080x1920 parent is fitted by width to
                // 1080x607.5, which is laid out as 1080x607.
                val newSize = materialOriginSize!!.scaleCenterSize(parentSize)
                AdLogHolder.logger.log(Log.VERBOSE, "new material size: $newSize, parent: $parentSize, original material: $originSize")
                updateMaterialLayout(newSize.intWidth, newSize.intHeight)
            }
        }
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        AdLogHolder.logger.log(Log.VERBOSE, "AdMaterialView onError, what: $what, extra: $extra")
        onLoadMaterialFailListener?.onShowMaterialFail(
            AdFailException(AdErrorCode.LoadVideoFail, "Load $videoUrl fail, what: $what, extra: $extra", null)
        )
        // Returning false lets MediaPlayer go on to its completion callback, which this class
        // never registers.
        return false
    }

    override fun onPrepared(mp: MediaPlayer) {
        AdLogHolder.logger.log(Log.VERBOSE, "AdMaterialView onPrepared")
        isMediaPlayPrepared = true
        // If the view is not shown yet, show() or resumeMaterial starts the player later.
        if (needShow) {
            mediaPlayer?.start()
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // The first player is created before this listener is set, so the surface is attached
        // whenever it becomes available. A player built later takes the surface in startPlay.
        surface = Surface(surfaceTexture)
        mediaPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        mediaPlayer?.setDisplay(null)
        surface?.release()
        surface = null
        // Returning true lets the TextureView release the SurfaceTexture after the surface
        // wrapping it has been released here.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        val size = WidgetSize(width, height)
        AdLogHolder.logger.log(Log.VERBOSE, "AdMaterialView onVideoSizeChanged: $size")
        // The listener gets the prepared flag because this callback can come before or after
        // onPrepared.
        onVideoMaterialPreparedEventListener?.onVideoMaterialPrepared(size, isMediaPlayPrepared)
        materialOriginSize = size
        adjustMaterialLayout()
    }

    /**
     * The added view uses its own layout params and becomes materialView, so later layout and
     * gravity calls apply to it; lifecycle calls are forwarded to it.
     */
    fun addMaterialView(lifecycleMaterialView: LifecycleMaterialView) {
        lifecycleMaterialView.mediaView.apply {
            this@AdMaterialView.addView(this, lifecycleMaterialView.layoutParams)
            this@AdMaterialView.materialView = this
        }
        lifecycleMaterial = lifecycleMaterialView
    }

    fun autoAdjustLayout(availableSize: WidgetSize) {
        // If the content size is not known yet, the layout waits until an image or video size
        // arrives.
        this.availableSize = availableSize

        adjustMaterialLayout()
    }

    /**
     * Return -1 if no player, 0 if not prepared.
     */
    val currentPosition: Int
        get() = when {
            null == mediaPlayer -> -1
            !isMediaPlayPrepared -> 0
            else -> mediaPlayer!!.currentPosition
        }

    /**
     * Return -1 if no player, 0 if not prepared.
     */
    val duration: Int
        get() = when {
            null == mediaPlayer -> -1
            !isMediaPlayPrepared -> 0
            else -> mediaPlayer!!.duration
        }

    /**
     * Attaching starts a prepared video through show().
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        show()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With needShow false, the next attach can run show() again, and onPrepared and resume
        // cannot start playback in the meantime.
        needShow = false
    }

    /**
     * Does nothing without a prepared player; it pauses only a playing player and resumes only
     * while needShow is true.
     */
    private fun playOrPause(pause: Boolean) {
        if (null != mediaPlayer && isMediaPlayPrepared) {
            if (pause) {
                mediaPlayer!!.run {
                    if (isPlaying) {
                        AdLogHolder.logger.log(Log.VERBOSE, "pause material player")
                        pause()
                    }
                }
            } else if (needShow) {
                mediaPlayer!!.run {
                    if (!isPlaying) {
                        AdLogHolder.logger.log(Log.VERBOSE, "resume material player")
                        start()
                    }
                }
            }
        }
    }

    override fun pauseMaterial() {
        playOrPause(true)
        lifecycleMaterial?.pauseMaterial()
    }

    override fun resumeMaterial() {
        playOrPause(false)
        lifecycleMaterial?.resumeMaterial()
    }

    override fun releaseMaterial() {
        // A later updateVideoMaterial can build a fresh player because mediaPlayer is null again;
        // the surface is kept.
        mediaPlayer?.release()
        mediaPlayer = null
        isMediaPlayPrepared = false
        lifecycleMaterial?.releaseMaterial()
        lifecycleMaterial = null
    }

    fun setImageAdjustViewBounds(adjustViewBounds: Boolean) {
        imageMaterialView.adjustViewBounds = adjustViewBounds
    }

    fun setMaterialGravity(gravity: Int) {
        materialView?.run {
            (layoutParams as? LayoutParams)?.apply {
                this.gravity = gravity
            }
        }
    }

    /**
     * Return 0 if no player or not prepared or not video material.
     */
    val videoDurationInMillis : Int
        get() {
            // Unlike duration, this also reports 0 while an image is the current material.
            return if (isVideoMaterial && isMediaPlayPrepared) {
                mediaPlayer?.duration ?: 0
            } else {
                0
            }
        }

    fun show() {
        if (needShow) return

        needShow = true
        // No start happens here when an added view, not the TextureView, is current.
        if (isVideoMaterial && (materialView == videoMaterialView)) {
            mediaPlayer?.run {
                if (isMediaPlayPrepared && !isPlaying) {
                    start()
                }
            }
        }
    }

    fun updateImageMaterial(image: Bitmap) {
        imageMaterialView.setImageBitmap(image)
        imageMaterialView.setVisible(true)

        isVideoMaterial = false
        materialView = imageMaterialView

        // Bitmap pixel size becomes the ratio source for the layout.
        materialOriginSize = WidgetSize(image.width, image.height)

        adjustMaterialLayout()
    }

    /**
     * Writes into the current view's existing params; nothing happens when no view is current.
     */
    fun updateMaterialLayout(width: Int, height: Int) {
        materialView?.run {
            layoutParams.width = width
            layoutParams.height = height
            requestLayout()
        }
    }

    fun updateVideoMaterial(
        videoUrl: String,
        videoPreparedListener: VideoMaterialPreparedListener,
        loadFailListener: LoadMaterialFailListener
    ) {
        // The URL and listeners are stored first because startPlay reads videoUrl and its failure
        // path calls the fail listener.
        this.videoUrl = videoUrl
        this.onVideoMaterialPreparedEventListener = videoPreparedListener
        this.onLoadMaterialFailListener = loadFailListener

        // While a player already exists this does nothing, so a new URL only loads after
        // releaseMaterial.
        startPlay()

        videoMaterialView.apply {
            surfaceTextureListener = this@AdMaterialView
            setVisible(true)
        }
        isVideoMaterial = true
        materialView = videoMaterialView
    }

    private fun startPlay() {
        if (null == mediaPlayer) {
            videoUrl?.let { url ->
                val player = MediaPlayer()
                try {
                    // Each new player starts muted whatever isMute says. If setDataSource throws,
                    // mediaPlayer stays null, the new player is released and the fail listener is
                    // called instead.
                    mediaPlayer = player.apply {
                        setDataSource(url)
                        setSurface(surface)
                        setOnPreparedListener(this@AdMaterialView)
                        setScreenOnWhilePlaying(true)
                        isLooping = false
                        setOnVideoSizeChangedListener(this@AdMaterialView)
                        setOnErrorListener(this@AdMaterialView)
                        setVolume(0f ,0f)
                        prepareAsync()
                    }
                } catch (throwable: Throwable) {
                    player.release()
                    AdLogHolder.logger.error("set video material fail: $throwable")
                    onLoadMaterialFailListener?.onShowMaterialFail(throwable)
                }
            }
        }
    }

    private fun isRatioSimilar(r1: Float, r2: Float) : Boolean {
        // 0.5625 and 1.0 count as similar (difference 0.4375), but 0.5625 and 1.778 do not.
        return abs(r1 - r2) <= 0.5f
    }

}
