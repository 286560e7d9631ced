/*
 * Interstitial ad load settings. The placement id is fixed when the object is made, and build()
 * copies the Builder's timeout, state code, chance id and request id onto public mutable fields.
 * The defaults are zero and empty strings, which BYInterstitialAdLoader reads as "keep the default
 * timeout" and "keep the request's own id".
 */
package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

@Keep
@Suppress("unused")
class BYInterstitialAdLoadParameters private constructor(val adp: String) {

    var stateCode = 0
    /**
     * Value in seconds. BYInterstitialAdLoader multiplies it by 1000 and caps the result at 30000
     * ms; zero or less keeps the default.
     */
    var timeout: Int = 0
    var chanceId: String = ""
    var requestId: String = ""

    private constructor(builder: Builder) : this(builder.adp)

    @Keep
    class Builder(val adp: String) {
        private var stateCode = 0
        private var timeout: Int = 0
        private var chanceId: String = ""
        private var requestId = ""

        fun setTimeOut(timeout: Int): Builder {
            this.timeout = timeout
            return this
        }

        // State code and chance id are set together, so both always come from the same call.
        fun setStateCode(stateCode: Int, chanceId: String): Builder {
            this.stateCode = stateCode
            this.chanceId = chanceId
            return this
        }

        fun setRequestId(requestId: String): Builder {
            this.requestId = requestId
            return this
        }

        fun build(): BYInterstitialAdLoadParameters {
            val parameters = BYInterstitialAdLoadParameters(this)
            parameters.timeout = timeout
            parameters.stateCode = stateCode
            parameters.chanceId = chanceId
            parameters.requestId = requestId
            return parameters
        }
    }

}
