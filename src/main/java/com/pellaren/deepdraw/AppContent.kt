/*
 * Maps the navigator's current route to its screen. AppContent makes one navigator that starts on
 * the splash and gives it to every screen through LocalProductDetail. Back presses go to the
 * navigator while it can go back. Everything sits inside the running Koin context and the Material
 * theme, and each screen is wrapped in a box tagged with its route.
 */
package com.pellaren.deepdraw

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.detail.LocalProductDetail
import app.detail.ProductDetailState
import app.ui.AboutUsPage
import app.ui.AccountCancellationPage
import app.ui.ImagePreviewPage
import app.ui.MainScreen
import app.ui.PhoneCancellationPage
import app.ui.PointsPage
import app.ui.SettingsPage
import app.ui.WebPage
import app.ui.WorkDetailPage
import app.ui.agreementUrl
import app.ui.termsUrl
import resources.Res
import resources.aboutUsFooterText
import resources.cancellationAgreement
import app.ui.SplashPages
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext

/** The app's routes (the app map); AppContent shows the top one of the navigator's stack. */
sealed interface Route {
    data object Splash : Route
    data object Main : Route
    data object Settings : Route
    data object Points : Route
    /**
     * Carries the item that WorkDetailPage receives, passed on unchanged.
     */
    data class WorkDetail(val item: Any?) : Route
    data object AboutUs : Route
    data object Terms : Route
    data object AccountCancellation : Route
    data object Agreement : Route
    data object PhoneCancellation : Route
    data class Preview(val url: String) : Route
}

@Composable
fun AppContent() {
    val activity = LocalActivity.current
    // Remembered, so one navigator lives as long as this composition. When it calls its callback,
    // the activity finishes; with no activity the call does nothing.
    val navigator = remember { ProductDetailState(Route.Splash) { activity?.finish() } }
    // Koin's compose lookups read the Koin that is running now (tests start a new one each time).
    KoinContext(GlobalContext.get()) {
        MaterialTheme {
            CompositionLocalProvider(LocalProductDetail provides navigator) {
                // The navigator takes the back press only while it can go back; otherwise the
                // system's default back handling runs.
                BackHandler(navigator.canGoBack) { navigator.back() }
                val route = navigator.current
                // Tagged with the route's name (tests wait for it).
                Box(Modifier.fillMaxSize().testTag(route.toString())) {
                    // The when covers every case of the sealed Route, so a new route won't compile
                    // until it gets a branch here.
                    when (route) {
                        Route.Splash -> SplashPages.SplashScreen()
                        Route.Main -> MainScreen()
                        Route.Points -> PointsPage()
                        is Route.WorkDetail -> WorkDetailPage(route.item)
                        is Route.Preview -> ImagePreviewPage(route.url)
                        Route.Settings -> SettingsPage()
                        Route.AboutUs -> AboutUsPage()
                        // Terms and Agreement share WebPage, which gets a title resource and a
                        // URL.
                        Route.Terms -> WebPage(Res.string.aboutUsFooterText, termsUrl)
                        Route.AccountCancellation -> AccountCancellationPage()
                        Route.Agreement -> WebPage(Res.string.cancellationAgreement, agreementUrl)
                        Route.PhoneCancellation -> PhoneCancellationPage()
                    }
                }
            }
        }
    }
}
