/*
 * Lays out a full-screen cancellation page. AccountCancellationPage draws a cropped background,
 * then stacks a top bar over AccountCancellationContent, which shows a title, a notice, a consent
 * checkbox row and a confirm button. The page routes the top-bar icon, onCancel and onConfirm to
 * the detail handler with codes 4, 5 and 6. The checkbox flag, kept inside the content, gates
 * onConfirm.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.assets.CancellationTitle
import app.assets.CancellationImages
import app.assets.StringRes
import app.detail.LocalProductDetail
import modifiers.noRippleClickable
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import app.system.SystemBarsStyle

/**
 * The caller's modifier is applied only to the outer column, so any insets passed in pad the whole
 * block rather than a single child.
 */
@Composable
fun AccountCancellationContent(onCancel: () -> Unit, onConfirm: () -> Unit, modifier: Modifier) {
    // rememberSaveable keeps the tick across configuration changes. It starts unticked, so confirm
    // does nothing until the user opts in.
    var checked by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(StringRes.cancellationTitle),
            modifier = Modifier.padding(top = 72.dp).align(Alignment.CenterHorizontally),
            color = Color.Black,
            fontSize = 14.sp,
        )
        Text(
            text = stringResource(StringRes.cancellationNotice),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp).padding(top = 48.dp),
            color = Color.Black,
            fontSize = 14.sp,
            lineHeight = 22.sp,
        )
        Row(
            modifier = Modifier.padding(top = 48.dp).align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clicks anywhere on this group invert the flag, so tapping the consent text toggles
            // it just like the box.
            Row(
                modifier = Modifier.noRippleClickable(onClick = { checked = !checked }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The box assigns the value it reports rather than inverting the flag itself.
                Checkbox(
                    checked = checked,
                    onCheckedChange = { checked = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = Color(0xFFFFD236),
                        uncheckedColor = Color(0xFFFFD236),
                    ),
                )
                Text(
                    text = stringResource(StringRes.cancellationConsent),
                    color = Color.Black,
                    fontSize = 14.sp,
                )
            }
            // Tapping this label calls onCancel, whether or not the box is ticked.
            Text(
                text = stringResource(StringRes.cancellationAgreement),
                modifier = Modifier.noRippleClickable(onClick = { onCancel() }),
                color = Color(0xFFFFD236),
                fontSize = 14.sp,
            )
        }
        // The button stays enabled and the gate lives in onClick. When the box is unticked a tap
        // is ignored; when it is ticked a tap calls onConfirm.
        Button(
            onClick = { if (checked) onConfirm() },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 90.dp)
                .padding(top = 108.dp)
                .height(42.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFFFD236),
                contentColor = Color.Black,
                disabledContainerColor = Color(0xFFFFD236),
                disabledContentColor = Color.Black,
            ),
            content = CancellationButtonContent.content,
        )
    }
}

@Composable
fun AccountCancellationPage() {
    SystemBarsStyle(true)
    // Read during composition; the three lambdas below capture this handler.
    val detail = LocalProductDetail.current
    Box(modifier = Modifier.fillMaxSize()) {
        // Drawn first in the Box so the column paints over it. Crop fills the screen while keeping
        // the aspect ratio and clips the overflow.
        Image(
            painter = painterResource(CancellationImages.pageBackground()),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Status-bar padding goes on the bar and navigation-bar padding on the content, so
            // only the background extends under the system bars.
            TopBar(
                CancellationTitle.value,
                icon = CancellationImages.topBarIcon(),
                onIconClick = { detail.invoke(4) },
                modifier = Modifier.statusBarsPadding(),
            )
            // Both callbacks forward their own codes to the same detail handler that the top-bar
            // icon uses.
            AccountCancellationContent(
                onCancel = { detail.invoke(5) },
                onConfirm = { detail.invoke(6) },
                modifier = Modifier.navigationBarsPadding(),
            )
        }
    }
}
