package com.pellaren.deepdraw

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.detail.LocalProductDetail
import app.detail.ProductDetailState

/** The app's routes (the app map); AppContent shows the top one of the navigator's stack. */
sealed interface Route {
    data object Splash : Route
    data object Main : Route
    data object Settings : Route
    data object Points : Route
    data class WorkDetail(val item: Any?) : Route
    data object AboutUs : Route
    data object Terms : Route
    data object AccountCancellation : Route
    data object Agreement : Route
    data object PhoneCancellation : Route
}

@Composable
fun AppContent() {
    val activity = LocalActivity.current
    val navigator = remember { ProductDetailState(Route.Splash) { activity?.finish() } }
    MaterialTheme {
        CompositionLocalProvider(LocalProductDetail provides navigator) {
            BackHandler(navigator.canGoBack) { navigator.back() }
            when (val route = navigator.current) {
                else -> RoutePlaceholder(route)
            }
        }
    }
}

/** Stands for a route whose screen is not built yet: shows the route's name. */
@Composable
private fun RoutePlaceholder(route: Route) {
    Box(Modifier.fillMaxSize().safeDrawingPadding(), contentAlignment = Alignment.Center) {
        Text(route.toString())
    }
}
