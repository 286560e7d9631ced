package reward

import material.AdMaterial

/** A loaded reward ad. */
class RewardAdEntity(val material: AdMaterial)
