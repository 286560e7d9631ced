package ui

import ad.PageClickLambda
import android.widget.LinearLayout

/** The aggregate reward ad in landscape: the ads side by side. */
class LandscapeAggregateRewardAdFragment : PageClickLambda() {
    override val orientation = LinearLayout.HORIZONTAL
}
