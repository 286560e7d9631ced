/*
 * Turns BYFeedAdLoadParameters, or a ready-made AdRequest, into the request that load uses. load
 * asks AdLoader for feed or native feed ads as BYFeedAd and passes the caller's listener through
 * without wrapping it.
 */
package com.pellaren.sdk.adunion.api

import core.AdRequest
import loader.AdLoader
import android.content.Context
import androidx.annotation.Keep
import com.pellaren.sdk.adunion.ad.AdType

/**
 * 信息流广告加载器
 */
@Keep
class BYFeedAdLoader {

    private lateinit var request: AdRequest

    private constructor()

    /**
     * 创建信息流广告加载器
     * @param parameters 信息流广告配置
     */
    constructor(parameters: BYFeedAdLoadParameters) {
        // A positive timeout in seconds becomes milliseconds, capped at 30000: 5 gives 5000, and
        // 45 gives 45000, which is cut to 30000. Zero or less uses the two-argument AdRequest
        // instead.
        request = if (parameters.timeout <= 0) {
            AdRequest(parameters.adp, true)
        } else {
            val timeout = parameters.timeout * 1000
            val finalTimeout = if (timeout > 30 * 1000) 30 * 1000 else timeout
            AdRequest(parameters.adp, finalTimeout, true, false, false)
        }

        request.stateCode = parameters.stateCode
        request.chanceId = parameters.chanceId
        // An empty request id leaves AdRequest's own id in place.
        if (parameters.requestId.isNotEmpty()) {
            request.requestId = parameters.requestId
        }

    }

    /**
     * 创建信息流广告加载器
     * @param request 广告请求[AdRequest]
     */
    constructor(request: AdRequest) {
        this.request = request
    }

    fun load(context: Context, listener: OnLoadBYFeedAdCompleteListener) {
        val types = listOf(AdType.FeedAd, AdType.NativeFeedAd)
        AdLoader(request, types, BYFeedAd::class.java).load(context, listener, null)
    }
}
