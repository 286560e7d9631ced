/*
 * Builds an AdRequest from BYInterstitialAdLoadParameters. load then asks AdLoader for
 * interstitial, full-screen video interstitial, native interstitial or native feed ads as
 * BYInterstitialAd, with the listener wrapped in a ListenerAdapter. The class and load are open,
 * so a subclass can replace how loading is done.
 */
package com.pellaren.sdk.adunion.api

import core.AdRequest
import loader.AdLoader
import android.content.Context
import androidx.annotation.Keep
import com.pellaren.sdk.adunion.ad.AdType
import common.ListenerAdapter

@Keep
open class BYInterstitialAdLoader {

    private lateinit var request: AdRequest

    private constructor()

    /**
     * 创建插屏广告加载器
     * @param parameters 插屏广告配置
     */
    constructor(parameters: BYInterstitialAdLoadParameters) {
        // A positive timeout in seconds becomes milliseconds, capped at 30000: 10 gives 10000, and
        // 60 gives 60000, which is cut to 30000. Zero or less uses the one-argument AdRequest.
        request = if (parameters.timeout <= 0) {
            AdRequest(parameters.adp)
        } else {
            val timeout = parameters.timeout * 1000
            val finalTimeout = if (timeout > 30 * 1000) 30 * 1000 else timeout
            AdRequest(parameters.adp, finalTimeout)
        }

        request.stateCode = parameters.stateCode
        request.chanceId = parameters.chanceId
        // An empty request id leaves AdRequest's own id in place.
        if (parameters.requestId.isNotEmpty()) {
            request.requestId = parameters.requestId
        }

    }

    open fun load(context: Context, listener: OnLoadBYInterstitialAdCompleteListener) {
        val types = listOf(
                AdType.InterstitialAd, AdType.FullScreenVideoInterstitialAd,
                AdType.NativeInterstitialAd, AdType.NativeFeedAd
        )
        AdLoader(request, types, BYInterstitialAd::class.java)
                .load(context, ListenerAdapter(listener, 9), null)
    }
}
