/*
 * Plain value holding an error code and message for callers. It can be built from an AdErrorCode,
 * from raw values or from an AdFailException; in the last case the exception's msg is copied, not
 * its Throwable message.
 */
package com.pellaren.sdk.adunion.api

import core.AdErrorCode
import androidx.annotation.Keep

@Keep
class BYAdError {

    /** 错误码  */
    val code: Int

    /** 错误信息  */
    val msg: String

    constructor(code: AdErrorCode) : this(code.code, code.msg)

    constructor(code: Int, msg: String) {
        this.code = code
        this.msg = msg
    }

    constructor(error: AdFailException) : this(error.code, error.msg)

    override fun toString(): String {
        return "AdError(code: $code, msg: $msg)"
    }
}
