/*
 * Immutable settings for BYGDTNativeRenderAdLoader that hold only the placement id given to
 * Builder.
 */
package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

@Keep
class BYGDTNativeRenderAdLoadParameters private constructor(val adp: String) {

    private constructor(builder: Builder) : this(builder.adp)

    @Keep
    class Builder(val adp: String) {

        fun build() = BYGDTNativeRenderAdLoadParameters(this)
    }
}
