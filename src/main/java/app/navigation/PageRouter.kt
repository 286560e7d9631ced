package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocal
import app.detail.LocalProductDetail

/** The app's navigator (see AppContent), as the splash names it. */
typealias PageRouter = app.detail.ProductDetailState

val LocalPageRouter = LocalProductDetail

@Composable
fun <T> requireCurrent(local: CompositionLocal<T>): T = local.current
