/*
 * Passes this container's window attach and detach events to an optional listener, each after the
 * FrameLayout's own handling; with no listener set they are ignored.
 */
package com.pellaren.sdk.adunion.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.Keep

@Keep
class FrameAdContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var onFrameAdVisibilityStatusEventListener: OnFrameAdVisibilityStatusEventListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onFrameAdVisibilityStatusEventListener?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onFrameAdVisibilityStatusEventListener?.onDetachedFromWindow()
    }
}
