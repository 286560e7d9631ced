/*
 * Reads the Android id once, lazily; null becomes an empty string.
 */
package identity

import android.provider.Settings
import core.AppHolder

object AndroidIdHolder {
    val androidId: String by lazy {
        Settings.Secure.getString(AppHolder.application.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }
}
