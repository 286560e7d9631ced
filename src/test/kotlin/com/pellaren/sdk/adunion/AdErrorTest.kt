/*
 * Checks how BYAdError and AdFailException render their codes. msg is built from the code text,
 * the FailReason and the cause, while message is built from the numeric code, the detail and the
 * cause. encryptedMessage carries the detail without revealing it.
 */
package com.pellaren.sdk.adunion

import com.pellaren.sdk.adunion.api.AdFailException
import com.pellaren.sdk.adunion.api.BYAdError
import core.AdErrorCode
import core.FailReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdErrorTest {
    @Test fun messagesAndEncryptedInnerError() {
        assertEquals("AdError(code: 4001, msg: load video fail)", BYAdError(AdErrorCode.LoadVideoFail).toString())

        val cause = IOException("timeout")
        val e = AdFailException(AdErrorCode.InitFail, "secret detail", FailReason.Network, cause)
        assertEquals("sdk init fail: Network,java.io.IOException: timeout", e.msg)
        assertEquals("error code: 1001, message: secret detail,java.io.IOException: timeout", e.message)
        val error = BYAdError(e)
        // BYAdError takes the code and msg from the exception.
        assertEquals(1001, error.code)
        assertEquals(e.msg, error.msg)

        // a fresh IV each time; the text never shows
        val encrypted = e.encryptedMessage
        // Two reads differ, so the value is encrypted afresh on every read.
        assertNotEquals(encrypted, e.encryptedMessage)
        assertFalse(encrypted.contains("secret"))
        // The decoded size is a 12-byte prefix, plus the plaintext, plus 16 bytes: 12 + 13 + 16 =
        // 41.
        assertEquals(12 + "secret detail".length + 16, android.util.Base64.decode(encrypted, 0).size)
        // A null detail gives an empty string.
        assertEquals("", AdFailException(7, null).encryptedMessage)
    }
}
