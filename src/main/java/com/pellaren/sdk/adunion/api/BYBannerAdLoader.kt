/*
 * Loads a banner by asking AdLoader for banner or native feed ads as BYBannerAd, with the caller's
 * listener wrapped in a ListenerAdapter.
 */
package com.pellaren.sdk.adunion.api

import core.AdRequest
import loader.AdLoader
import android.content.Context
import androidx.annotation.Keep
import com.pellaren.sdk.adunion.ad.AdType
import common.ListenerAdapter

@Keep
class BYBannerAdLoader(private val request: AdRequest) {

    /**
     * Builds the request from the placement id alone, so every other request setting keeps its
     * AdRequest default.
     */
    constructor(parameters: BYBannerAdLoadParameters) : this(AdRequest(parameters.adp))

    fun load(context: Context, listener: OnLoadBYBannerAdCompleteListener) {
        val types = listOf(AdType.BannerAd, AdType.NativeFeedAd)
        AdLoader(request, types, BYBannerAd::class.java)
                .load(context, ListenerAdapter(listener, 9), null)
    }
}
