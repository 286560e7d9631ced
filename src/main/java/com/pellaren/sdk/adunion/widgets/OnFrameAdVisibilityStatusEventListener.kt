/*
 * Callbacks for a frame ad's view attaching to and detaching from a window.
 */
package com.pellaren.sdk.adunion.widgets

import androidx.annotation.Keep

@Keep
interface OnFrameAdVisibilityStatusEventListener {
    fun onAttachedToWindow()

    fun onDetachedFromWindow()
}
