/*
 * A material page whose materials come from rewardAd, which must be set before materials() runs.
 */
package ad

import material.MaterialFragment

/** The page of an aggregate reward ad: its ads' materials side by side. */
abstract class AggregateRewardAdFragment : MaterialFragment() {

    lateinit var rewardAd: AggregateRewardAdResult

    override fun materials() = rewardAd.materials
}
