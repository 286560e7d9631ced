/*
 * Exception for a failed ad operation that carries a numeric code, a message for callers and an
 * optional inner error. The secondary constructors turn an AdErrorCode into that code and build
 * msg through describe. encryptedMessage exposes the inner error only after MessageCipher.encrypt.
 */
package com.pellaren.sdk.adunion.api

import crypto.MessageCipher
import core.AdErrorCode
import core.FailReason
import androidx.annotation.Keep
import com.pellaren.sdk.adunion.request.InvalidCodeException

@Keep
open class AdFailException : Exception {

    /**
     * 错误码
     */
    val code: Int
    private val innerError: String?

    /**
     * 错误信息
     */
    val msg: String

    /**
     * Empty string when there is no inner error. Otherwise it is encrypted again on each read.
     */
    val encryptedMessage: String
        get() = innerError?.let { MessageCipher.encrypt(it) } ?: ""

    constructor(code: Int, innerError: String?, msg: String, cause: Throwable?)
            : super("error code: $code, message: $innerError,${cause?.toString()}", cause) {
        this.code = code
        this.innerError = innerError
        this.msg = msg
    }

    constructor(code: AdErrorCode, innerError: String, failReason: FailReason, e: Throwable?) :
            this(code.code, innerError, describe(code, e, ": $failReason"), e)

    constructor(code: AdErrorCode, innerError: String, e: Throwable?) :
            this(code.code, innerError, describe(code, e, ""), e)

    /**
     * With no cause given, msg falls back to the inner error, or to an empty string when that is
     * null.
     */
    constructor(code: Int, innerError: String?) : this(code, innerError, innerError ?: "", null)

    companion object {

        // An InvalidCodeException reports its own code and message and ignores code and detail.
        // Any other cause gives the code's msg, then detail, then the cause text after a comma.
        private fun describe(code: AdErrorCode, e: Throwable?, detail: String): String {
            return when (e) {
                is InvalidCodeException -> "request fail, error code: ${e.code}, error message: ${e.msg}"
                else -> "${code.msg}$detail,${e?.toString()}"
            }
        }
    }
}
