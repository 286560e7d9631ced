package app.splash.ads

import app.points.AdRefresher
import app.ui.EmptyClickHandler
import kotlinx.coroutines.delay

/**
 * Background task for an [AdRefresher]. [variant] picks the task that [run] performs.
 */
class PollCoroutine(
    private val manager: AdRefresher,
    private val variant: Int,
) {
    suspend fun run(): Unit {
        when (variant) {
            // Reports event "1017" once an hour, forever.
            0 -> while (true) {
                val mainAdSource = if (manager.isPrimary) "0" else "1"
                EventTracker.trackEvent("1017", mainAdSource)
                delay(3_600_000L)
            }
            // Variants 1 to 5 make one call and return; only 0 and the default branch loop.
            1 -> manager.refresh("223")
            2 -> manager.refresh("269")
            3 -> manager.refresh("224")
            4 -> manager.refresh("222")
            5 -> manager.fetch("226")
            else -> {
                // Polls once a minute while active; polling stops when there is no current state.
                val isActive = manager.pollingActive
                val guard = manager.pollingInFlight
                while (isActive.get()) {
                    if (manager.source.state.value != null) {
                        // The guard keeps a second update from starting while one is running.
                        if (guard.compareAndSet(false, true)) {
                            try {
                                manager.update(EmptyClickHandler(7))
                            } finally {
                                // Releasing in finally lets later ticks run even if update throws.
                                guard.set(false)
                            }
                        }
                    } else {
                        isActive.set(false)
                    }
                    // The wait also follows a skipped or final tick, so the loop ends up to a
                    // minute after polling is switched off.
                    delay(60_000L)
                }
            }
        }
    }
}
