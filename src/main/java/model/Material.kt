/*
 * Backend material models; every field has a default, so absent keys decode to 0, empty strings or
 * false. Item's tag and flags are var, settable after decoding.
 */
package model

import kotlinx.serialization.Serializable

/** A home tab. */
@Serializable
class Category {
    var id: Int = 0
    var name: String = ""
}

/** A material of a section, a search or a recommendation list; [tag] is its section's label. */
@Serializable
data class Item(
    val id: Int = 0,
    val title: String = "",
    val cover: String = "",
    val kind: String = "",
    var tag: String = "",
    var primaryFlag: Boolean = false,
    var secondaryFlag: Boolean = false,
)

@Serializable
data class AIMaterialItem(val id: Int = 0, val title: String = "", val cover: String = "")
