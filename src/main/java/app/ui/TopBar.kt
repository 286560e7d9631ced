/*
 * Draws a 48 dp title bar: a 24 dp tappable icon at the start and the title centred across the
 * full width, both placed independently inside one Box. NavBar passes its arguments through
 * unchanged.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import modifiers.noRippleClickable
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/** A page's title bar: [icon] at the start (back) and the centred [title]. */
@Composable
fun TopBar(title: StringResource, icon: DrawableResource, onIconClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth().height(48.dp)) {
        // The content description is the fixed word back, whatever icon is passed in.
        Image(
            painter = painterResource(icon),
            contentDescription = "back",
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp).size(24.dp)
                .noRippleClickable(onClick = onIconClick),
        )
        // Centred on the whole bar rather than on the space after the icon, so titles sit in the
        // same place on every page.
        Text(stringResource(title), Modifier.align(Alignment.Center), color = Color.Black, fontSize = 17.sp)
    }
}

/** [TopBar] under the About us page's names. */
@Composable
fun NavBar(title: StringResource, icon: DrawableResource, onBack: () -> Unit, modifier: Modifier = Modifier) =
    TopBar(title, icon, onBack, modifier)
