package navigation

/** The app's navigator (see AppContent). */
typealias Navigator = app.detail.ProductDetailState
