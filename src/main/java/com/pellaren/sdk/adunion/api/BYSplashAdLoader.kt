/*
 * Loads splash ads. The public constructor turns BYSplashAdLoadParameters into an AdRequest once,
 * and each load call runs a new AdLoader for AdType.SplashAd that produces BYSplashAd.
 */
package com.pellaren.sdk.adunion.api

import core.AdRequest

import adload.AdLoader

import android.content.Context

import androidx.annotation.Keep

import com.pellaren.sdk.adunion.ad.AdType

import common.ListenerAdapter

@Keep
public class BYSplashAdLoader private constructor() {

    @Keep
    public constructor(parameters: BYSplashAdLoadParameters) : this() {
        // A positive timeout in seconds becomes milliseconds capped at 30000; e.g. 5 gives 5000
        // and 40 gives 30000, while zero or a negative value uses the one-argument AdRequest.
        request = (if (parameters.timeout > 0) {
            AdRequest(
                parameters.adp, (parameters.timeout * 1000).let {
                    if (it > 30000) 30000 else it
                }
            )
        } else {
            AdRequest(parameters.adp)
        }).also { request ->
            request.stateCode = parameters.stateCode
            request.chanceId = parameters.chanceId
            if (parameters.requestId.isNotEmpty()) {
                request.requestId = parameters.requestId
            }
        }
    }

    private lateinit var request: AdRequest

    public fun load(context: Context, listener: OnLoadBYSplashAdCompleteListener) {
        AdLoader(
            request,
            listOf(AdType.SplashAd),
            BYSplashAd::class.java
        ).load(
            context,
            ListenerAdapter(listener),
            null
        )
    }

}
