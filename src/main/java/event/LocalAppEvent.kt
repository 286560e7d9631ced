package event

import app.detail.LocalProductDetail

/** The app's navigator (see AppContent); screens call it with an app.ui.AppEvents. */
val LocalAppEvent = LocalProductDetail
