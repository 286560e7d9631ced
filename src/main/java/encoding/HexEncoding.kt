/*
 * Turns bytes into hex text: the bytes 10 and -1 give "0aff".
 */
package encoding

object HexEncoding {
    /** Lower-case hex, two digits a byte. */
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
