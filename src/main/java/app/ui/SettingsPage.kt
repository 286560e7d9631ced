/*
 * Shows the settings screen: a white column under the title bar, with one row for About us and one
 * for Account cancellation. Each row pushes its route onto the detail navigator. SettingsItem
 * draws a row as tappable text followed by an inset divider.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.detail.LocalProductDetail
import app.system.SystemBarsStyle
import com.pellaren.deepdraw.Route
import modifiers.noRippleClickable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.aboutUsTitle
import resources.backIcon
import resources.cancellationTitle
import resources.settingsTitle

/** Mine's settings: About us and Account cancellation. */
@Composable
fun SettingsPage() {
    SystemBarsStyle(true)
    val navigator = LocalProductDetail.current
    // systemBarsPadding keeps the title bar below the status bar and the last row above the
    // navigation bar.
    Column(Modifier.fillMaxSize().background(Color.White).systemBarsPadding()) {
        TopBar(Res.string.settingsTitle, Res.drawable.backIcon, { navigator.back() })
        SettingsItem(Res.string.aboutUsTitle) { navigator.push(Route.AboutUs) }
        SettingsItem(Res.string.cancellationTitle) { navigator.push(Route.AccountCancellation) }
    }
}

@Composable
private fun SettingsItem(title: StringResource, onClick: () -> Unit) {
    Text(
        stringResource(title),
        Modifier.fillMaxWidth().noRippleClickable(onClick = onClick).padding(horizontal = 24.dp, vertical = 16.dp),
        color = Color.Black,
        fontSize = 15.sp,
    )
    // The divider uses the same 24 dp side inset as the text, so it lines up with the titles
    // rather than the screen edges.
    HorizontalDivider(Modifier.padding(horizontal = 24.dp), color = Color(0xFFEEEEEE))
}
