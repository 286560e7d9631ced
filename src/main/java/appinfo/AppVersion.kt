/*
 * Reads the version name through the package manager of AppHolder's application.
 */
package appinfo

import core.AppHolder

/** The app's version name from its package info ("" when it has none). */
fun appVersion(): String = AppHolder.application.let {
    it.packageManager.getPackageInfo(it.packageName, 0).versionName.orEmpty()
}
