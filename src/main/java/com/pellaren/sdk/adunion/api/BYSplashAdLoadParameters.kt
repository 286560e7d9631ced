/*
 * Holds splash ad load options gathered by a builder. adp is fixed at construction, and build
 * copies timeout, stateCode, chanceId and requestId onto public vars. Nothing is validated here;
 * BYSplashAdLoader reads these values when it creates its request.
 */
package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

@Keep
public class BYSplashAdLoadParameters private constructor(
    public val adp: String
) {

    private constructor(builder: Builder) : this(builder.adp)

    @Keep
    public class Builder(public val adp: String) {
        // Zero means no caller timeout, and the loader then builds its request without one.
        private var timeout = 0
        private var stateCode = 0
        private var chanceId = ""
        private var requestId = ""

        // stateCode and chanceId can only be set together through this method.
        public fun setStateCode(stateCode: Int, chanceId: String): Builder {
            this.stateCode = stateCode
            this.chanceId = chanceId
            return this
        }

        /**
         * 单位为秒，最小值1
         */
        public fun setTimeOut(timeout: Int): Builder {
            this.timeout = timeout
            return this
        }

        public fun setRequestId(requestId: String): Builder {
            this.requestId = requestId
            return this
        }

        public fun build(): BYSplashAdLoadParameters {
            return BYSplashAdLoadParameters(this).also {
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

}
