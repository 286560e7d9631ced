/*
 * Enumerates the deep-activation states, the user groups and a DEFAULT tag, each with its
 * lowercase config string.
 */
package app.splash.ads

/** A user's activation or group tag; [value] is the tag as the ad config names it. */
enum class UserTag(val value: String) {
    DEEP_ACTIVATION("deep_activation"),
    NOT_DEEP_ACTIVATION("not_deep_activation"),
    NEW("new"),
    LOYAL("loyal"),
    FREQUENT("frequent"),
    REACTIVATION("reactivation"),
    DEFAULT("default"),
}
