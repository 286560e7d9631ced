package ui

import ad.PageClickLambda
import android.widget.LinearLayout

/** The aggregate reward ad in portrait: the ads one above the other. */
class PortraitAggregateRewardAdFragment : PageClickLambda() {
    override val orientation = LinearLayout.VERTICAL
}
