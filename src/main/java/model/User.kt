/*
 * Account models: TokenInfo and UserLoginInfo hold a login, and FeaturePoints and PointsBalance
 * are points answers; every field defaults, so absent keys decode to zero or empty.
 */
package model

import kotlinx.serialization.Serializable

/** The tokens a login or a refresh returns; [validSeconds] is the access token's lifetime. */
@Serializable
data class TokenInfo(
    val accessToken: String = "",
    val refreshToken: String = "",
    val validSeconds: Long = 0,
    val userId: String = "",
)

/** The logged-in user, stored as JSON under "user_login"; [loginTime] is in seconds. */
@Serializable
class UserLoginInfo {
    var tokenInfo: TokenInfo? = null
    var phone: String? = null
    var loginTime: Long = 0

    /**
     * Null when no tokens are stored; it is computed on each read, so it follows tokenInfo.
     */
    val userId: String? get() = tokenInfo?.userId
}

/** Points a feature ([kind]) costs: [originalPoints] before and [currentPoints] after a discount. */
@Serializable
data class FeaturePoints(val kind: String = "", val originalPoints: Int = 0, val currentPoints: Int = 0)

@Serializable
data class PointsBalance(val balance: Int = 0)
