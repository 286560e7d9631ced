/*
 * Defines a work as the backend lists it, plus its detail-page form; toPage copies every field and
 * passes cover unchanged as image, still a path.
 */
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

/** A work as the detail pager shows it. */
data class ProductPage(val id: Int, val title: String, val liked: Boolean, val collected: Boolean, val prompt: String, val image: String)

fun StoryItem.toPage() = ProductPage(id, title, liked, collected, prompt, cover)
