/*
 * Callback for a material that failed to show, given the cause.
 */
package ui

interface LoadMaterialFailListener {
    fun onShowMaterialFail(throwable: Throwable)
}
