/*
 * Parses an ad response by turning each element of the root's data array into a SelfDspAdInfo,
 * stored alongside the adId the caller passes in. A missing data key, a non-object element or a
 * failing entry throws JSONException, so no partial list is kept.
 */
package com.pellaren.sdk.adunion.ad.selfdsp

import json.JsonWrapper

import androidx.annotation.Keep

import com.pellaren.sdk.adunion.request.BaseData

import org.json.JSONException
import org.json.JSONObject

@Keep
class SelfDspAdResponse @Throws(JSONException::class) constructor(
    root: JSONObject,
    adId: String
) : BaseData(root) {

    companion object {
        private const val JSON_KEY_AD_INFO = "data"
    }

    val adId: String
    /**
     * Starts at 0 and nothing in this class sets it.
     */
    var timeUseRequestMillis = 0

    val adList: List<SelfDspAdInfo>

    init {
        this.adId = adId
        val jsonArray = root.getJSONArray(JSON_KEY_AD_INFO)
        val adList = ArrayList<SelfDspAdInfo>()
        for (i in 0 until jsonArray.length()) {
            val adObj = jsonArray.getJSONObject(i)
            val adInfo = SelfDspAdInfo(JsonWrapper(adObj))
            adList.add(adInfo)
        }

        // Stored as a read-only copy that keeps the array's order. An empty array gives an empty
        // list.
        this.adList = adList.toList()
    }

    override fun toString(): String {
        return "SelfDspAdResponse{" +
                "ads=" + adList.size
    }
}
