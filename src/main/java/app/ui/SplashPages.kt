/*
 * Draws the splash screen and runs its flow. SplashContent paints a background and two logos whose
 * images and offsets depend on AdsConfig.enabled. SplashScreen layers that content under an ad
 * overlay and a prompt dialog, keeping the flow's state in remembered holders that it passes by
 * reference to splashEffect and the ad and prompt helpers. The flow's coroutine is keyed on
 * restart, the overlay appears only after splashFlowEnded turns true, and back presses are
 * swallowed.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.activity.compose.BackHandler
import org.koin.compose.currentKoinScope
import org.koin.viewmodel.defaultExtras
import org.jetbrains.compose.resources.painterResource
import app.di.viewmodel.obtainViewModel
import app.navigation.LocalPageRouter
import app.navigation.PageRouter
import app.resources.CreativeUiState
import app.resources.SplashArt
import app.splash.ads.AdsConfig
import app.splash.overlay.SplashAdOverlay
import app.points.AdRefresher
import app.system.SystemBarsStyle
import app.workflow.tabs.SplashPromptDialog

internal object SplashPages {
    // Full-screen splash background with artwork pinned to the top and bottom.
    @Composable
    fun SplashContent(modifier: Modifier = Modifier) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Read once per composition; it picks the background and shifts both logos.
            val splashEnabled = AdsConfig.enabled
            // Centered and cropped, so the background fills the screen without letterboxing.
            Image(
                painter = painterResource(
                    if (splashEnabled)
                        CreativeUiState.enabledBackground.value
                    else
                        CreativeUiState.defaultBackground.value,
                ),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center),
                contentScale = ContentScale.Crop,
            )

            // Padding follows the width, so it pushes the logo down inside its 146.dp column:
            // 104.dp from the top with ads enabled, 90.dp otherwise.
            Image(
                painter = painterResource(
                    SplashArt.topLogo.value,
                ),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .width(146.dp)
                    .wrapContentHeight()
                    .padding(top = if (splashEnabled) 104.dp else 90.dp),
            )

            // Mirrors the top logo from below: 66.dp of bottom padding with ads enabled, 52.dp
            // otherwise.
            Image(
                painter = painterResource(
                    SplashArt.bottomLogo.value,
                ),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .width(266.dp)
                    .wrapContentHeight()
                    .padding(bottom = if (splashEnabled) 66.dp else 52.dp),
            )
        }
    }

    @Composable
    fun SplashScreen() {
        SystemBarsStyle(true)
        val router: PageRouter = LocalPageRouter.current
        val coroutineScope = rememberCoroutineScope()
        val restart = remember { mutableStateOf(false) }
        val showPrompt = remember { mutableStateOf(false) }
        // Throws IllegalStateException with this message when no owner is in the composition.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        val extras = defaultExtras(viewModelStoreOwner)
        val diScope = currentKoinScope()
        val adRefresher = obtainViewModel(viewModelStoreOwner, AdRefresher::class, extras, diScope) as AdRefresher
        // These holders are remembered, so they survive recomposition, and every helper that
        // receives one reads and writes the same object.
        val splashFlowEnded = remember { mutableStateOf(false) }
        val adId = remember { mutableStateOf("") }
        val sid = remember { mutableStateOf("") }
        // Restarts the splash flow whenever restart flips.
        LaunchedEffect(restart.value) {
            // Changing restart.value cancels this coroutine and starts a new one; retrySplash is
            // handed restart for that purpose.
            splashEffect(router, adId, sid, splashFlowEnded, showPrompt)
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            SplashContent()
            if (splashFlowEnded.value) {
                // Keyed on Unit, it runs once each time this branch enters composition, and again
                // if splashFlowEnded goes false and back to true.
                LaunchedEffect(Unit) {
                    splashAdEffect(adId, sid)
                }

                // The four callbacks are dismiss, open with the tap position, skip and finish;
                // only open and finish are given the router.
                SplashAdOverlay(
                    Modifier.fillMaxSize(),
                    null,
                    { dismissSplashAd(adId, sid) },
                    { x, y -> openSplashAd(router, adId, sid, x, y) },
                    { skipSplashAd(adId, sid) },
                    { finishSplashAd(router, adId, sid) },
                )
            }
        }
        // The prompt stays composed for as long as showPrompt is true; retry and leave both
        // receive it.
        if (showPrompt.value) {
            SplashPromptDialog(
                { retrySplash(coroutineScope, showPrompt, restart) },
                { leaveSplash(coroutineScope, router, showPrompt) },
                null,
            )
        }
        // An enabled handler with an empty body consumes system back presses, so back does nothing
        // here.
        BackHandler(true) {}
    }
}
