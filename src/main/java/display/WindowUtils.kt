/*
 * Lets a window draw into the display cutout; the caller must check for API 28 or later first.
 */
package display

import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi

object WindowUtils {
    /** Lets the window extend into the display cutout on the short edges. */
    @RequiresApi(Build.VERSION_CODES.P)
    fun allowShortEdges(params: WindowManager.LayoutParams) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
