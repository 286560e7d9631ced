/*
 * Holds a float width and height with a ratio and helpers for fitting, rotating and converting
 * from dp. Int views truncate the floats.
 */
package com.pellaren.sdk.adunion.widgets

import android.content.Context
import android.graphics.Rect

import androidx.annotation.Keep

@Keep
class WidgetSize(
    val width: Float,
    val height: Float
) {
    constructor(size: Float) : this(size, size)
    constructor(size: Int) : this(size.toFloat(), size.toFloat())
    @Keep
    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())
    constructor(rect: Rect) : this(rect.width(), rect.height())

    val isInvisible: Boolean
        get() = width <= 0 || height <= 0

    /**
     * Computed once at construction; under float division a height of 0 gives Infinity or NaN.
     */
    val ratio: Float = width / height

    val isLandscape: Boolean
        get() = ratio > 1.0f

    /**
     * Fits this ratio inside the parent: a 720x1280 size in a 1080x1080 parent keeps the parent
     * height, giving 607.5x1080.
     */
    fun scaleCenterSize(parentSize: WidgetSize): WidgetSize {
        val newWidth: Float
        val newHeight: Float
        if (parentSize.ratio > this.ratio) {
            newHeight = parentSize.height
            newWidth = newHeight * this.ratio
        } else {
            newWidth = parentSize.width
            newHeight = newWidth / this.ratio
        }
        return WidgetSize(newWidth, newHeight)
    }

    fun newSizeWithRotate90(): WidgetSize {
        return WidgetSize(height, width)
    }

    /**
     * toInt truncates, so 607.5 becomes 607.
     */
    val intWidth: Int
        get() = width.toInt()

    val intHeight: Int
        get() = height.toInt()

    override fun toString(): String {
        return "{$width*$height, ratio=$ratio}"
    }

    companion object {

        @JvmStatic
        fun createFromDP(context: Context, wDP: Float, hDP: Float): WidgetSize {
            return WidgetSize(
                (wDP * context.resources.displayMetrics.density + 0.5f).toInt(),
                (hDP * context.resources.displayMetrics.density + 0.5f).toInt()
            )
        }

    }

}
