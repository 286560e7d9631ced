/*
 * Task-side models: AspectRatioOption is a plain UI value, TaskType maps the four features to
 * their backend kind strings, and TaskRequest and RemoteTask are JSON shapes whose defaults fill
 * absent keys.
 */
package model

import kotlinx.serialization.Serializable

/** An image size choice: [width]:[height], its [label], where it fits ([usage]) and its preview [scale]. */
data class AspectRatioOption(val width: Int, val height: Int, val label: String, val usage: String, val scale: Float)

/** The four AI features, by the kind the backend names them with. */
enum class TaskType(val kind: String) {
    ImageToImage("image-to-image"),
    TextToImage("text-to-image"),
    Video("AI-video"),
    Effects("AI-effects");

    companion object {
        /**
         * Exact match, case included: "AI-video" gives Video, while "ai-video" or null gives null.
         */
        fun fromKind(kind: String?): TaskType? = entries.firstOrNull { it.kind == kind }
    }
}

/** What a task asks the generator for; stored as JSON in the task's `aiConfigInfo`. */
@Serializable
data class TaskRequest(val kind: String = "", val prompt: String = "", val ratio: String = "1:1")

/** A task's state on the server. */
@Serializable
data class RemoteTask(val id: Int = 0, val status: Int = 0, val finishTime: Long = 0, val resultUrl: String = "")
