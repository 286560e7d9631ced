/*
 * Encrypts text for error reports with AES in GCM mode under one fixed key.
 */
package crypto

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Encrypts internal error texts for reports: AES-GCM, a random 12-byte IV before the cipher text, Base64. */
object MessageCipher {
    private val key = SecretKeySpec("by-adunion-err-k".toByteArray(), "AES")
    private val random = SecureRandom()

    fun encrypt(text: String): String {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        // A fresh IV is drawn on each call, so the same text encrypts differently every time. The
        // output is the IV, the cipher text, then the 16-byte tag: a 5-byte text gives 12 + 5 + 16
        // = 33 bytes, or 44 Base64 characters on one line.
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
