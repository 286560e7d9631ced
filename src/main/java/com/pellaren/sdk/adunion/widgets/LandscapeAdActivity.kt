/*
 * Builds the landscape reward-ad fragment for the shared activity base and hands it the ad result
 * before returning it.
 */
package com.pellaren.sdk.adunion.widgets

import androidx.annotation.Keep

import ad.AggregateRewardAdResult
import ui.LandscapeAggregateRewardAdFragment

/**
 * 横屏渲染。
 */
@Keep
class LandscapeAdActivity : AdActivity() {

    override fun createAggregateRewardAdFragment(rewardAd: AggregateRewardAdResult): LandscapeAggregateRewardAdFragment {
        return LandscapeAggregateRewardAdFragment().also {
            it.rewardAd = rewardAd
        }
    }

}
