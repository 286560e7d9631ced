/*
 * Overrides only orientation; all loading and display come from AggregateRewardAdFragment.
 */
package ui

import ad.AggregateRewardAdFragment
import android.widget.LinearLayout

/** The aggregate reward ad in landscape: the ads side by side. */
class LandscapeAggregateRewardAdFragment : AggregateRewardAdFragment() {
    override val orientation = LinearLayout.HORIZONTAL
}
