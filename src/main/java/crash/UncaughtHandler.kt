/*
 * Logs the crash at error level under the tag "UncaughtHandler", naming the package and the
 * thread.
 */
package crash

import android.content.Context
import android.util.Log

/** Logs an uncaught exception, then hands it on to the handler that was installed before this one. */
class UncaughtHandler(private val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, not at crash time. The default handler set at that moment gets
     * each crash after it is logged; with none, the crash is only logged.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, error: Throwable) {
        Log.e("UncaughtHandler", "${context.packageName}: uncaught exception in ${thread.name}", error)
        previous?.uncaughtException(thread, error)
    }
}
