/*
 * Reads the splash config's switch again on every access of enabled.
 */
package app.splash.ads

/** Whether ads are on: the splash config's ad switch. */
object AdsConfig {
    val enabled: Boolean get() = SplashConfigManager.isAdSwitchOn()
}
