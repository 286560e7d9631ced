/*
 * Loads only native feed ads as BYGDTNativeRenderAd and gives the listener to AdLoader without
 * wrapping it. The parameters constructor passes null as the second AdRequest argument.
 */
package com.pellaren.sdk.adunion.api

import core.AdRequest
import loader.AdLoader
import android.content.Context
import androidx.annotation.Keep
import com.pellaren.sdk.adunion.ad.AdType

@Keep
class BYGDTNativeRenderAdLoader(private val request: AdRequest) {

    constructor(parameters: BYGDTNativeRenderAdLoadParameters) : this(AdRequest(parameters.adp, null))

    fun load(context: Context, listener: OnLoadBYGDTNativeRenderAdCompleteListener) {
        val types = listOf(AdType.NativeFeedAd)
        AdLoader(request, types, BYGDTNativeRenderAd::class.java).load(context, listener, null)
    }
}
