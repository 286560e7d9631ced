/*
 * Declares the Settings page title as a lazily built Compose resource string and exposes it on
 * Res.string, so callers reach it through the usual accessor.
 */
@file:OptIn(InternalResourceApi::class)

package resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.StringResource

/** The Settings page's strings (values/settings.commonMain.cvr). */
internal object SettingsString0 {
    val settingsTitle: StringResource by lazy { string("settingsTitle", 0, 33, "settings.commonMain.cvr") }
}

val Res.string.settingsTitle: StringResource get() = SettingsString0.settingsTitle
