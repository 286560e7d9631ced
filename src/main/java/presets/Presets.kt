/*
 * Fixed names; getDefault is a function, and the other five are properties.
 */
package presets

/** The six placeholder sources HomeViewModel offers, by name. */
object Presets {
    fun getDefault(): String = "default"
    val second = "second"
    val third = "third"
    val fourth = "fourth"
    val fifth = "fifth"
    val sixth = "sixth"
}
