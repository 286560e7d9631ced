package policy

import org.json.JSONObject

/** The reward policy of one ad position (the key of "policyList"), as the server sent it. */
class RewardAdPolicy(val adp: String, val json: JSONObject)
