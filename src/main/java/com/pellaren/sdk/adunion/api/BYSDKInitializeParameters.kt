/*
 * Carries SDK initialization settings. appId and token are fixed at construction, while the
 * optional settings are collected on the Builder and copied onto public vars by build. Those vars
 * stay mutable after build. The defaults on both sides match, so an unset builder option leaves
 * privacy agreement true, personal recommendation false, an empty channel and policy id, and no
 * listener or controller.
 */
package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

@Keep
public class BYSDKInitializeParameters private constructor(
    public val appId: String,
    public val token: String
) {

    /**
     * Lets build construct from the builder itself, taking only appId and token; the other
     * settings are copied in build.
     */
    private constructor(builder: Builder) : this(builder.appId, builder.token)

    @Keep
    public class Builder(
        public val appId: String,
        public val token: String
    ) {
        // Privacy agreement defaults to true, so a caller must pass false to turn it off.
        private var agreePrivacyStrategy = true
        private var onMiniAppIdPathListener: OnMiniAppIdPathListener? = null
        private var appChannel = ""
        private var policyId = ""
        private var personalRecommend = false
        private var byCustomController: BYCustomController? = null

        public fun personalRecommend(personalRecommend: Boolean): Builder {
            this.personalRecommend = personalRecommend
            return this
        }

        public fun customController(byCustomController: BYCustomController): Builder {
            this.byCustomController = byCustomController
            return this
        }

        public fun agreePrivacyStrategy(agreePrivacyStrategy: Boolean): Builder {
            this.agreePrivacyStrategy = agreePrivacyStrategy
            return this
        }

        public fun setOnMiniAppIdPathListener(listener: OnMiniAppIdPathListener): Builder {
            this.onMiniAppIdPathListener = listener
            return this
        }

        public fun appChannel(appChannel: String): Builder {
            this.appChannel = appChannel
            return this
        }

        public fun policyId(policyId: String): Builder {
            this.policyId = policyId
            return this
        }

        // Each call returns a new instance carrying the builder's current values, so one builder
        // can produce several parameter objects.
        public fun build(): BYSDKInitializeParameters {
            return BYSDKInitializeParameters(this).also {
                it.agreePrivacyStrategy = agreePrivacyStrategy
                it.onMiniAppIdPathListener = onMiniAppIdPathListener
                it.appChannel = appChannel
                it.policyId = policyId
                it.personalRecommend = personalRecommend
                it.byCustomController = byCustomController
            }
        }
    }

    public var agreePrivacyStrategy: Boolean = true
    public var onMiniAppIdPathListener: OnMiniAppIdPathListener? = null
    public var appChannel: String = ""
    public var policyId: String = ""
    public var personalRecommend: Boolean = false
    public var byCustomController: BYCustomController? = null

}
