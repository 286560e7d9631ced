/*
 * Overrides only orientation, with VERTICAL; everything else comes from AggregateRewardAdFragment.
 */
package ui

import ad.AggregateRewardAdFragment
import android.widget.LinearLayout

/** The aggregate reward ad in portrait: the ads one above the other. */
class PortraitAggregateRewardAdFragment : AggregateRewardAdFragment() {
    override val orientation = LinearLayout.VERTICAL
}
