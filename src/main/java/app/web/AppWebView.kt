package app.web

import android.content.Context
import android.webkit.WebView

/**
 * The WebView of the app's web pages (terms, agreement).
 */
class AppWebView(context: Context) : WebView(context)
