/*
 * Shows a web page under a title bar whose icon goes back. The view is hosted through AndroidView,
 * and ActionHandler builds both its factory and its update, which are cast to the function types
 * AndroidView expects. termsUrl and agreementUrl are the addresses passed in; each reads its
 * system property on every access.
 */
package app.ui

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import app.detail.LocalProductDetail
import org.jetbrains.compose.resources.StringResource
import resources.Res
import resources.backIcon

/** The terms page's address; the system property `deepdraw.termsUrl` overrides it. */
val termsUrl: String get() = System.getProperty("deepdraw.termsUrl") ?: "https://www.deepdraw.example/terms.html"

/** The account cancellation agreement's address; the system property `deepdraw.agreementUrl` overrides it. */
val agreementUrl: String get() =
    System.getProperty("deepdraw.agreementUrl") ?: "https://www.deepdraw.example/cancellation-agreement.html"

/** A web page (terms, agreement) under a title bar: an app.web.AppWebView through ActionHandler's factory and update kinds. */
@Suppress("UNCHECKED_CAST")
@Composable
fun WebPage(title: StringResource, url: String) {
    val navigator = LocalProductDetail.current
    Column(Modifier.fillMaxSize().background(Color.White).systemBarsPadding()) {
        TopBar(title, Res.drawable.backIcon, { navigator.back() })
        // The factory is remembered once for the page, while the update is remembered per url, so
        // a new address gives a new update that loads it.
        AndroidView(
            factory = remember { ActionHandler({ it }, 12) as (Context) -> WebView },
            modifier = Modifier.fillMaxSize(),
            update = remember(url) { ActionHandler({ (it as WebView).loadUrl(url) }, 11) as (WebView) -> Unit },
        )
    }
}
