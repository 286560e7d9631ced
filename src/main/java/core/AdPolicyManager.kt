package core

import com.pellaren.sdk.adunion.request.InitData
import policy.RewardAdPolicy

/** The options and server policies that the SDK's ad requests use, set by init and the caller. */
object AdPolicyManager {

    @Volatile
    private var recommend = false

    val personalRecommend: Boolean get() = recommend

    @Volatile
    var policyId: String = ""

    /** The channel id the server gave at init. */
    @Volatile
    var channelId: String = ""
        private set

    @Volatile
    private var policies: Map<String, RewardAdPolicy> = emptyMap()

    fun setPersonalRecommend(personalRecommend: Boolean) {
        recommend = personalRecommend
    }

    fun getPolicy(adp: String): RewardAdPolicy? = policies[adp]

    /** Takes the channel and the reward policies of a successful init reply. */
    internal fun update(data: InitData) {
        channelId = data.channelId
        policies = data.rewardAdPolicyList.orEmpty().associateBy { it.adp }
    }
}
