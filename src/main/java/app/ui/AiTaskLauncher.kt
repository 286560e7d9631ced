/*
 * Maps an integer variant to one fixed call sequence on an AiService, which can start, launch by
 * name, prepare and finish, or reset a task.
 */
package app.ui

import app.points.AiService
import app.splash.ads.EventTracker

/**
 * A convenience launcher for various AI tasks.
 * Task entry points included:
 * - image-to-image
 * - text-to-image
 * - AI-video
 * - AI-effects
 */
class AiTaskLauncher(
    private val variant: Int,
    private val manager: AiService,
) {
    suspend fun run() {
        // Variants 0, 1 and 10 all call startTask, and any value above 13 or below 0 launches
        // AI-effects.
        when (variant) {
            0 -> manager.startTask()
            1 -> manager.startTask()
            2 -> manager.launch("image-to-image")
            3 -> manager.launch("text-to-image")
            4 -> manager.launch("AI-video")
            5 -> manager.launch("AI-effects")
            6 -> {
                // Calls prepare before finish, each with true; variant 7 repeats this using named
                // arguments.
                manager.prepare(true)
                manager.finish(true)
            }
            7 -> {
                manager.prepare(success = true)
                manager.finish(success = true)
            }
            8 -> {
                manager.startTask()
                // Records the event only after startTask returns.
                EventTracker.track("1019", "0")
            }
            9 -> manager.reset()
            10 -> manager.startTask()
            11 -> manager.launch("image-to-image")
            12 -> manager.launch("text-to-image")
            13 -> manager.launch("AI-video")
            else -> manager.launch("AI-effects")
        }
    }
}
