/*
 * Names the two full-screen ad kinds, each with its extra's string.
 */
package ad

/** The kinds of ad that the full-screen ad activities show; typeName travels in the "adtype" extra. */
enum class AdType(val typeName: String) {
    REWARD("reward"),
    INTERSTITIAL("interstitial"),
}
