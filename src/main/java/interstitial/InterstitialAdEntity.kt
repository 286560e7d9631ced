package interstitial

import material.AdMaterial

/** A loaded interstitial ad. */
class InterstitialAdEntity(val material: AdMaterial)
