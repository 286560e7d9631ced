/*
 * Collects reward ad load options through a builder and turns them into an AdRequest on first use.
 * Builder setters only record values, and build copies them onto the new object's public vars,
 * which stay writable. Because request is lazy, changes to timeout, stateCode, chanceId or
 * requestId made before the first read of request take effect, and later ones do not.
 */
package com.pellaren.sdk.adunion.api

import core.AdPolicyManager
import core.AdRequest

import androidx.annotation.Keep

@Keep
public class BYRewardAdLoadParameters private constructor(
    public val adp: String,
    public val preload: Boolean /*是否开启预加载*/
) {

    @Keep
    public class Builder(public val adp: String) {

        public var preload: Boolean = false
            private set
        private var timeout = 0
        private var stateCode = 0
        private var chanceId = ""
        private var requestId = ""

        public fun preloadEnable(preloadEnable: Boolean): Builder {
            this.preload = preloadEnable
            return this
        }

        public fun setStateCode(stateCode: Int, chanceId: String): Builder {
            this.stateCode = stateCode
            this.chanceId = chanceId
            return this
        }

        /**
         * 单位为秒，最小值1。服务端配置的策略值不应大于这个timeOut
         */
        public fun setTimeOut(timeout: Int): Builder {
            this.timeout = timeout
            return this
        }

        public fun setRequestId(requestId: String): Builder {
            this.requestId = requestId
            return this
        }

        public fun build(): BYRewardAdLoadParameters {
            return BYRewardAdLoadParameters(adp, preload).also {
                it.timeout = timeout
                it.stateCode = stateCode
                it.chanceId = chanceId
                it.requestId = requestId
            }
        }

    }

    public var timeout: Int = 0
    public var stateCode: Int = 0
    public var chanceId: String = ""
    public var requestId: String = ""

    internal val request: AdRequest by lazy {
        // The policy timeout is in milliseconds, and 30000 is used when no policy exists for adp.
        val policyTimeout = AdPolicyManager.getPolicy(adp)?.timeout ?: 30000
        // Seconds become milliseconds, are capped by the policy value, then floored at 1000; e.g.
        // timeout 45 with policy 30000 gives 30000, timeout 0 uses the policy, and a policy of 500
        // yields 1000.
        val adTimeout = when {
            timeout <= 0 -> policyTimeout
            (timeout * 1000) > policyTimeout -> policyTimeout
            else -> timeout * 1000
        }.coerceAtLeast(1000)
        AdRequest(adp, adTimeout, false, preload, false).also { request ->
            request.stateCode = stateCode
            request.chanceId = chanceId
            // An empty requestId leaves the request's own requestId untouched.
            if (requestId.isNotEmpty()) {
                request.requestId = requestId
            }
        }
    }

}
