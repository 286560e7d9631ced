/*
 * Holds one process-wide switch that any thread can read. Its logger writes lines at any priority
 * only while the switch is on, but errors are always written.
 */
package common

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/** The SDK's log switch and its loggers (logcat, tag "BYAdUnion"). */
object AdLogHolder {

    val loggable = AtomicBoolean(false)

    val logger = AdLogger("BYAdUnion")

    fun setLoggable(loggable: Boolean) {
        this.loggable.set(loggable)
    }

    class AdLogger(private val tag: String) {
        /** Written only while logging is on. */
        fun log(priority: Int, msg: String) {
            if (loggable.get()) Log.println(priority, tag, msg)
        }

        fun error(msg: String) {
            Log.e(tag, msg)
        }
    }
}
