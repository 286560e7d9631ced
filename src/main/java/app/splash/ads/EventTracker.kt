package app.splash.ads

import co.touchlab.kermit.Logger

/**
 * Reports a user event to the log.
 */
object EventTracker {
    fun track(event: Int, value: String, extra: Any?, extra2: Any?) {
        Logger.withTag("EventTracker").i { "event=$event value=$value extra=$extra extra2=$extra2" }
    }
}
