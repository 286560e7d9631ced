/*
 * Builds load failure exceptions whose message names the AdInfo and the code. With an AdErrorCode,
 * its id becomes the code and its msg is passed as innerError, while the caller's text goes into
 * the message. With an Int code, the caller's msg fills both.
 */
package com.pellaren.sdk.adunion.api

import core.AdErrorCode
import core.AdInfo

import androidx.annotation.Keep

@Keep
public class LoadAdFailException private constructor(
    code: Int,
    message: String,
    innerError: String
) : AdFailException(code, message, innerError) {

    @Keep
    public constructor(
        adInfo: AdInfo,
        code: AdErrorCode,
        innerError: String
    ) : this(
        code.id, "load $adInfo fail, code: $code, message: $innerError",
        code.msg
    )

    @Keep
    public constructor(
        adInfo: AdInfo,
        code: Int,
        msg: String
    ) : this(
        code = code,
        message = "load $adInfo fail, code: $code, message: $msg",
        innerError = msg
    )
}
