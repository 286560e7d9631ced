/*
 * Config call shapes, decoded by call rather than api; every field is defaulted or nullable, so a
 * sparse or empty body still decodes.
 */
package model

import kotlinx.serialization.Serializable

/** The app config call's body: its payload is under `config`, not `data`. */
@Serializable
class AppConfigResponse(val code: Int = 0, val msg: String = "", val config: AppConfigDetail? = null)

@Serializable
class AppConfigDetail(val splashSwitch: String? = null, val splash: SplashConfig? = null)

@Serializable
class SplashConfig(val intervalMinutes: Int? = null, val adSwitch: String? = null)
