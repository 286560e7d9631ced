/*
 * Reports initialization either as success or as a failure that carries a BYAdError.
 */
package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

/** The result of [BYADUnionSDK.initialize], on the main thread. */
@Keep
interface OnBYSDKInitializeCompleteCallback {
    fun onInitializeSuccess()

    fun onInitializeFail(error: BYAdError)
}
