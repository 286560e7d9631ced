/*
 * Builds the ad page in code: a black frame holding a weighted LinearLayout with one
 * AdMaterialView per material, and a close mark in the top-end corner. The views it creates follow
 * the fragment's lifecycle: resumed on resume, paused on pause, then released and dropped when the
 * view is destroyed. The fragment itself listens to its views for video preparation and for show
 * failures.
 */
package material

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.pellaren.sdk.adunion.widgets.AdMaterialView
import com.pellaren.sdk.adunion.widgets.WidgetSize
import androidx.fragment.app.Fragment
import common.AdLogHolder
import ui.LoadMaterialFailListener
import ui.VideoMaterialPreparedListener

/**
 * An ad page: each material in an [AdMaterialView] fitted to its share of the page (in [orientation]),
 * played while the page is resumed, and a close mark that ends the ad activity.
 */
abstract class MaterialFragment : Fragment(), VideoMaterialPreparedListener, LoadMaterialFailListener {

    /**
     * Read once each time the view is created.
     */
    abstract fun materials(): List<AdMaterial>

    open val orientation = LinearLayout.VERTICAL

    /**
     * Holds only the current view's material views. It is cleared in onDestroyView, so a recreated
     * view never touches released ones.
     */
    private val materialViews = ArrayList<AdMaterialView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = this@MaterialFragment.orientation }
        materials().forEach { material ->
            val view = AdMaterialView(context)
            material.image?.let { view.updateImageMaterial(it) }
            // A material with both an image and a video gets both updates, and the fragment is the
            // listener for preparation and failure.
            material.videoUrl?.let { view.updateVideoMaterial(it, this, this) }
            // Re-fits the material only when its size changes, for example from 0×0 to 1080×960.
            // The call is posted so it runs after the current layout pass.
            view.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) view.post { view.autoAdjustLayout(WidgetSize(right - left, bottom - top)) }
            }
            val vertical = orientation == LinearLayout.VERTICAL
            // A size of zero along the orientation with weight 1 gives equal shares: two materials
            // in a vertical page 1920 px tall get 960 px each.
            list.addView(view, LinearLayout.LayoutParams(if (vertical) MATCH_PARENT else 0, if (vertical) 0 else MATCH_PARENT, 1f))
            materialViews.add(view)
        }
        return FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(list, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(TextView(context).apply {
                text = "×"
                textSize = 24f
                setTextColor(Color.WHITE)
                // Padding is in pixels, not dp.
                setPadding(24, 8, 24, 8)
                setOnClickListener { activity?.finish() }
            }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
    }

    override fun onResume() {
        super.onResume()
        materialViews.forEach { it.resumeMaterial() }
    }

    override fun onPause() {
        super.onPause()
        materialViews.forEach { it.pauseMaterial() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        materialViews.forEach { it.releaseMaterial() }
        materialViews.clear()
    }

    override fun onVideoMaterialPrepared(size: WidgetSize, isPrepared: Boolean) {
        AdLogHolder.logger.log(Log.VERBOSE, "video material $size, prepared: $isPrepared")
    }

    /** An ad whose material can't be shown ends. */
    override fun onShowMaterialFail(throwable: Throwable) {
        AdLogHolder.logger.error("show material fail: $throwable")
        activity?.finish()
    }
}
