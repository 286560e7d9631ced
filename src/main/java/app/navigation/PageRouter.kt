/*
 * Lets the splash reach the shared navigator under its own names.
 */
package app.navigation

import app.detail.LocalProductDetail

/** The app's navigator (see AppContent), as the splash names it. */
typealias PageRouter = app.detail.ProductDetailState

val LocalPageRouter = LocalProductDetail
