package app.model

import kotlinx.serialization.Serializable

/**
 * Collects or uncollects a material; both fields are required.
 */
@Serializable(with = CollectActionSerializer::class)
data class CollectAction(
    var materialDeliveryId: Int = 0,
    var isCollection: Boolean = false
)
