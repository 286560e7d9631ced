/*
 * Before each test, registers ComponentActivity with the shadow package manager if it is absent;
 * addActivityIfNotPresent makes this harmless when repeated across tests.
 */
package app.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** createComposeRule() hosts its content in ComponentActivity, which the manifest lacks: register it first (order 0). */
class ComposeHostRule : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}
