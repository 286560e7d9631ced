/*
 * Builds the portrait reward-ad fragment for the shared activity base and gives it the ad result.
 */
package com.pellaren.sdk.adunion.widgets

import androidx.annotation.Keep

import ad.AggregateRewardAdResult
import ui.PortraitAggregateRewardAdFragment

/**
 * 竖屏渲染。
 */
@Keep
class PortraitAdActivity : AdActivity() {

    override fun createAggregateRewardAdFragment(rewardAd: AggregateRewardAdResult): PortraitAggregateRewardAdFragment {
        return PortraitAggregateRewardAdFragment().also {
            it.rewardAd = rewardAd
        }
    }

}
