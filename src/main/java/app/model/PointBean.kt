/*
 * Holds one points record: four text labels, a point count and a createTime string, all defaulted.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable(with = PointBeanSerializer::class)
data class PointBean (
    var actionType: String = "",
    var actionName: String = "",
    var activityType: String = "",
    var activityName: String = "",
    var points: Int = 0,
    var createTime: String = ""
)
