/*
 * Loads native feed ads: the public constructor wraps the parameters' adp in an AdRequest with a
 * null second argument, and each load call builds a new AdLoader limited to AdType.NativeFeedAd
 * that produces BYNativeRenderAd results.
 */
package com.pellaren.sdk.adunion.api

import core.AdRequest

import adload.AdLoader

import android.content.Context

import androidx.annotation.Keep

import com.pellaren.sdk.adunion.ad.AdType

@Keep
public class BYNativeRenderAdLoader internal constructor(
    private val request: AdRequest
) {

    @Keep
    public constructor(parameters: BYNativeRenderAdLoadParameters)
        : this(request = AdRequest(parameters.adp, null))

    public fun load(context: Context, listener: OnLoadBYNativeRenderAdCompleteListener) {
        AdLoader(
            request,
            listOf(AdType.NativeFeedAd),
            BYNativeRenderAd::class.java
        ).load(context, listener, null)
    }

}
