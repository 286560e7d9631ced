/*
 * Parses an ad server JSON reply into typed ads and settings, keeping the AdRequest it answers.
 * The constructor reads root.data: each adList entry is matched to an AdType by its type string
 * and turned into a BannerAd or InterstitialAd. Entries that match no type are dropped, and
 * feedAdNum and bgFlag are read with defaults. resetTimeMillis combines the request interval with
 * timeUseRequestMillis, a public var that starts at 0.
 */
package com.pellaren.sdk.adunion.ad

import interstitial.InterstitialAd
import json.AdJsonObject
import model.AdInfo
import model.AdRequest
import model.AdType
import model.BannerAd
import androidx.annotation.Keep
import com.pellaren.sdk.adunion.request.BaseData
import java.io.InvalidClassException
import org.json.JSONException
import org.json.JSONObject

@Keep
public class AdResponse @Throws(JSONException::class) constructor(root: JSONObject, public val request: AdRequest) : BaseData(root) {

    public companion object

    public val adList: List<AdInfo>

    public var timeUseRequestMillis: Int = 0

    public val adIds: List<String>
        get() = adList.map(AdInfo::adId)

    /**
     * Example: an interval of 5000 with timeUseRequestMillis 1200 gives 3800; with 6000 the
     * difference is negative and 0 is returned.
     */
    public val resetTimeMillis: Int
        get() {
            val adRequestTime = request.intervalMillis
            val resetTime = adRequestTime - timeUseRequestMillis
            return if (resetTime > 0) resetTime else 0
        }

    public val feedAdNum: Int
    public val isBackendAdEnable: Boolean

    init {
        val data = root.getJSONObject("data")
        val adListArray = data.getJSONArray("adList")

        val ads = ArrayList<AdInfo>()
        for (index in 0 until adListArray.length()) {
            val adJson = AdJsonObject(adListArray.getJSONObject(index))
            val typeValue = adJson.getNonEmptyString("type")
            // Unknown or unsupported ad types are skipped.
            val type = runCatching {
                val values = AdType::class.java.enumConstants
                if (values == null || values.isEmpty()) {
                    throw InvalidClassException("invalid adtype class")
                }
                values.firstOrNull { it.value == typeValue }
                    ?: throw IllegalArgumentException("unknown adtype: $typeValue")
            }.getOrNull()
            val ad: AdInfo? =
                when (type) {
                    null -> null
                    AdType.Banner -> BannerAd(request, adJson)
                    AdType.Interstitial -> InterstitialAd(request, adJson)
                }
            if (ad != null) {
                ads.add(ad)
            }
        }
        adList = ads.toList()

        // feedAdNum defaults to 1 when absent; backend ads are enabled only when bgFlag is exactly
        // 1, and an absent flag counts as 0.
        feedAdNum = data.optInt("feedAdNum", 1)
        isBackendAdEnable = data.optInt("bgFlag", 0) == 1
    }

    override fun toString(): String =
        "AdResponse{" +
            "ads=${adList.size}" +
            ", feedAdNum=$feedAdNum" +
            ", bgEnable=$isBackendAdEnable" +
            '}'
}
