/*
 * Immutable native render load settings that hold only the placement id given to Builder, made
 * through Builder.build().
 */
package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

@Keep
class BYNativeRenderAdLoadParameters private constructor(val adp: String) {

    private constructor(builder: Builder) : this(builder.adp)

    @Keep
    class Builder(val adp: String) {

        fun build() = BYNativeRenderAdLoadParameters(this)
    }
}
