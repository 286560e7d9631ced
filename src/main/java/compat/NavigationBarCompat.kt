/*
 * Turns off the system's contrast scrim behind the navigation bar; the caller must check for API
 * 29 or later first.
 */
package compat

import android.os.Build
import android.view.Window
import androidx.annotation.RequiresApi

object NavigationBarCompat {
    /** Lets edge-to-edge content show through the navigation bar without the system's scrim. */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun disableContrastEnforcement(window: Window) {
        window.isNavigationBarContrastEnforced = false
    }
}
