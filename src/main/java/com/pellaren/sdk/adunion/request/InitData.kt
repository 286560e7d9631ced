/*
 * Parses the init response. BaseData reads code and msg, then the "data" object supplies alliance
 * entries, a channel ID and reward-ad policies. Absent optional parts give null lists or an empty
 * channel ID.
 */
package com.pellaren.sdk.adunion.request

import androidx.annotation.Keep
import json.JsonReader
import org.json.JSONException
import org.json.JSONObject
import policy.RewardAdPolicy

@Keep
@Suppress("PropertyName")
internal class InitData(val root: JSONObject) : BaseData(root) {

    val allianceList: List<Alliance>?

    val channelId: String

    val rewardAdPolicyList: List<RewardAdPolicy>?

    init {
        // getJSONObject throws a JSONException when "data" is absent, so that object is required.
        val data = root.getJSONObject("data")

        // Each entry is built through Alliance's JsonReader constructor.
        allianceList = data.optJSONArray("allianceList")?.let { array ->
            ArrayList<Alliance>(array.length()).also { list ->
                try {
                    val constructor = Alliance::class.java.getConstructor(JsonReader::class.java)
                    for (i in 0 until array.length()) {
                        list.add(constructor.newInstance(JsonReader(array.getJSONObject(i))))
                    }
                } catch (e: Throwable) {
                    // Any failure, including one thrown inside Alliance's constructor and wrapped
                    // by reflection, is rethrown as a JSONException carrying the underlying
                    // cause's text.
                    throw JSONException((e.cause ?: e).toString())
                }
            }
        }

        channelId = data.optString("cid", "")

        // Each key of "policyList" becomes one RewardAdPolicy built from that key and its object.
        // A value that is not an object makes getJSONObject throw.
        rewardAdPolicyList = data.optJSONObject("policyList")
            ?.let { JsonReader(it) }?.json?.let { json ->
                ArrayList<RewardAdPolicy>().also { rewardAdPolicyList ->
                    json.keys().forEach { key ->
                        rewardAdPolicyList.add(RewardAdPolicy(key, json.getJSONObject(key)))
                    }
                }
            }
    }

    companion object
}
