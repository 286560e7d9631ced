/*
 * Three no-argument hooks to pause, resume and release a material.
 */
package material

interface MaterialLifecycle {
    fun pauseMaterial()

    fun resumeMaterial()

    fun releaseMaterial()
}
