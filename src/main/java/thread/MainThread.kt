/*
 * Posts blocks to the main looper's queue; they always run later, never inline.
 */
package thread

import android.os.Handler
import android.os.Looper

object MainThread {
    private val handler = Handler(Looper.getMainLooper())

    fun runOnUi(block: () -> Unit) {
        handler.post(block)
    }
}
