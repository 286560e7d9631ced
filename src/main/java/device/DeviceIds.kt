/*
 * Device ids for the About us page; only the guid is computed.
 */
package device

import identity.AndroidIdHolder
import java.util.UUID

/**
 * The device ids the About us page shows. The guid is a name-based UUID of the Android id, stable
 * for the device. Apps cannot read the IMEI (Android 10+), the OAID needs a vendor SDK the app does
 * not have, and the IDFA exists on iOS only: those and their MD5s are empty.
 */
object DeviceIds {
    /**
     * Computed once, on first read; the same Android id always gives the same version 3 UUID.
     */
    val guid: String by lazy { UUID.nameUUIDFromBytes(AndroidIdHolder.androidId.toByteArray()).toString() }
    const val oaid = ""
    const val oaidMd5 = ""
    const val idfa = ""
    const val idfaMd5 = ""
    const val imei = ""
    const val imeiMd5 = ""
}
