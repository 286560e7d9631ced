/*
 * Shows one interstitial's material; entity must be set before the view is created.
 */
package interstitial

import material.MaterialFragment

class InterstitialFragment : MaterialFragment() {

    lateinit var entity: InterstitialAdEntity

    override fun materials() = listOf(entity.material)
}
