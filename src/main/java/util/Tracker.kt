/*
 * Routes API results and events to the Kermit logger tagged DeepDraw: successes and events at info
 * level, failures at warn level with the throwable.
 */
package util

import co.touchlab.kermit.Logger as KermitLogger

val appLogger = KermitLogger.withTag("DeepDraw")

/** Reports API results (codes 2001-2048) and events, by logging them. */
object Tracker {
    fun trackApi(code: String, extra: String, error: Throwable?) {
        if (error == null) appLogger.i { "api $code ok $extra" } else appLogger.w(error) { "api $code failed $extra" }
    }

    // The message format "event <code> <extra>" is what ActionHandlerTest reads back from the log.
    fun trackEvent(code: String, extra: String) {
        appLogger.i { "event $code $extra" }
    }

    /** The name ActionHandler's event call uses. */
    fun track(event: Int, value: String, extra: Any?, extra2: Any?) = trackEvent(event.toString(), value)
}
