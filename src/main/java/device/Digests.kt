/*
 * Computes MD5 digests, which are always 16 bytes.
 */
package device

import java.security.MessageDigest

object Digests {
    fun md5(bytes: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(bytes)
}
