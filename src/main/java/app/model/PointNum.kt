package app.model

import kotlinx.serialization.Serializable

/**
 * The user's points balance; an absent value decodes to 0.
 */
@Serializable(with = PointNumSerializer::class)
data class PointNum(var points: Int = 0)
