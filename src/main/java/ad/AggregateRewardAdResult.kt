package ad

import material.AdMaterial

/** A reward ad made of the ads of several slots, shown together. */
class AggregateRewardAdResult(val materials: List<AdMaterial>)
