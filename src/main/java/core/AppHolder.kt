/*
 * Holds the Application; reading it before it is set throws UninitializedPropertyAccessException.
 */
package core

import android.app.Application

/** The running application, set first thing in MainApplication.onCreate. */
object AppHolder {
    lateinit var application: Application
}
