package app.model

import kotlinx.serialization.Serializable

/** A work of Mine's grids: [cover] is its image's path under the backend's address. */
@Serializable
data class StoryItem(
    val id: Int = 0,
    val title: String = "",
    val prompt: String = "",
    val cover: String = "",
    val liked: Boolean = false,
    val collected: Boolean = false,
)

/** A work as the detail pager shows it: [b] its id, [c] title, [d] liked, [e] collected, [g] prompt, [h] image. */
data class ProductPage(val b: Int, val c: String, val d: Boolean, val e: Boolean, val g: String, val h: String)

fun StoryItem.toPage() = ProductPage(id, title, liked, collected, prompt, cover)
