package policy

import org.json.JSONObject

/**
 * The reward policy of one ad position (the key of "policyList"): "timeout" in ms,
 * "aggregateStartIndex" and "aggregatePolicies" [{"timeout": ms, "adp": ...}].
 */
class RewardAdPolicy(val adp: String, json: JSONObject) {

    data class AggregatePolicy(val timeout: Int, val adp: String)

    val timeout: Int = json.optInt("timeout", 0)

    val aggregateStartIndex: Int = json.optInt("aggregateStartIndex", -1)

    val aggregatePolicies: List<AggregatePolicy>? = json.optJSONArray("aggregatePolicies")?.let { array ->
        List(array.length()) { i ->
            array.getJSONObject(i).let { AggregatePolicy(it.getInt("timeout"), it.getString("adp")) }
        }
    }
}
