/*
 * Sets the window's bar icon colours after every successful composition; when the view's context
 * is not an Activity, it does nothing.
 */
package app.system

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/** Dark status and navigation bar icons (for light pages) when [lightBars] is true, light ones otherwise. */
@Composable
fun SystemBarsStyle(lightBars: Boolean) {
    val view = LocalView.current
    SideEffect {
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        WindowCompat.getInsetsController(window, view).apply {
            isAppearanceLightStatusBars = lightBars
            isAppearanceLightNavigationBars = lightBars
        }
    }
}
