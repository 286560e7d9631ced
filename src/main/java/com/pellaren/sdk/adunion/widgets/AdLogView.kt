/*
 * Shows a brand logo followed by an optional ad logo in one horizontal row. The two ImageViews are
 * added in that order at construction, and update refreshes both bitmaps.
 */
package com.pellaren.sdk.adunion.widgets

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.Keep
import ad.setVisible

@Keep
class AdLogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val brandLogView: ImageView = ImageView(context).also { addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
    private val adLogView: ImageView = ImageView(context).also {
        addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // A one-pixel left margin separates the ad logo from the brand logo.
            setMargins(1, 0, 0, 0)
        })
    }

    init {
        gravity = Gravity.FILL_VERTICAL
        orientation = HORIZONTAL
    }

    /**
     * A null ad logo hides its view, and a later call with a bitmap shows it again. The brand logo
     * is set on every call.
     */
    fun update(logoResult: Bitmap?, brandAdLogo: Bitmap) {
        adLogView.run {
            if (logoResult == null) {
                setVisible(false)
            } else {
                setImageBitmap(logoResult)
                setVisible(true)
            }
        }
        brandLogView.setImageBitmap(brandAdLogo)

    }
}
