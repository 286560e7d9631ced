/*
 * Shows the splash ad panel with a Skip button and finishes it after SPLASH_AD_MILLIS. The timer
 * and the tap detector are keyed on ad, so a new ad restarts the countdown and rebinds taps, and
 * leaving composition cancels the timer. Skip calls onSkip and then onFinish; onDismiss is not
 * called here.
 */
package app.splash.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.splash_ad
import resources.splash_skip

/** How long the splash ad shows before it finishes by itself. */
const val SPLASH_AD_MILLIS = 3_000L

/**
 * Plain stand-in for the ad SDK's splash ad view: an ad panel shown for [SPLASH_AD_MILLIS]. A tap on
 * the panel opens the ad (with the tap's position in pixels), Skip skips it and then finishes, and
 * the time running out finishes it. [ad] is the SDK's ad when there is one; the stand-in has none, and
 * [onDismiss] is for an ad that closes itself.
 */
@Composable
fun SplashAdOverlay(
    modifier: Modifier,
    ad: Any?,
    onDismiss: () -> Unit,
    onOpen: (Int, Int) -> Unit,
    onSkip: () -> Unit,
    onFinish: () -> Unit,
) {
    // With 3_000 ms, onFinish runs three seconds after the panel first composes, unless ad changes
    // first, which restarts the wait.
    LaunchedEffect(ad) {
        delay(SPLASH_AD_MILLIS)
        onFinish()
    }
    Box(
        modifier.background(Color(0xFFE3F2FD))
            .pointerInput(ad) { detectTapGestures { onOpen(it.x.toInt(), it.y.toInt()) } },
    ) {
        Text(stringResource(Res.string.splash_ad), Modifier.align(Alignment.Center), color = Color.Black)
        TextButton(
            onClick = { onSkip(); onFinish() },
            modifier = Modifier.align(Alignment.TopEnd).safeDrawingPadding().padding(8.dp),
        ) { Text(stringResource(Res.string.splash_skip)) }
    }
}
