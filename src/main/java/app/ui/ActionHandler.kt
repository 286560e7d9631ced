/*
 * Adapts one untyped callback to many call sites: the integer kind picks how the argument is cast
 * or converted before callback sees it, and whether invoke returns Unit or the callback's own
 * result.
 */
package app.ui

import android.content.Context
import android.webkit.WebView

import androidx.compose.ui.focus.FocusState
import androidx.room.RoomRawQuery
import androidx.sqlite.SQLiteStatement

import io.ktor.client.plugins.sse.SSEConfig
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.HttpRequestBuilder

import app.codec.CodecEntry
import app.model.MaterialItem
import app.task.KeyedEntry
import util.Tracker
import app.web.AppWebView

/**
 * kind fixes the expected type of arg; an argument of another type throws ClassCastException.
 */
class ActionHandler(
    val callback: Function1<Any?, Any?>,
    val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Kinds 0 to 4 and 11 return Unit after calling back; kinds 5 to 10 return whatever their call
     * yields; any other kind, negative ones included, takes the else branch.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val item = arg as MaterialItem
            // The tracking call runs before callback, so it is recorded even if callback throws.
            Tracker.track(62, "5", null, null)
            callback(item)
            Unit
        }
        1 -> {
            val record = arg as KeyedEntry
            callback(record)
            Unit
        }
        2 -> {
            val progress = arg as Float
            // toInt truncates toward zero, so 37.8f reaches callback as "37" and -0.5f as "0".
            callback(progress.toInt().toString())
            Unit
        }
        3 -> {
            val progress = arg as Float
            callback(progress.toInt().toString())
            Unit
        }
        4 -> {
            val focusState = arg as FocusState
            callback(focusState.isFocused)
            Unit
        }
        // The binding function wraps the lambda, so callback receives the SQLiteStatement itself.
        5 -> RoomRawQuery("", { callback(it) }).getBindingFunction()(arg as SQLiteStatement) // binding reads no SQL
        // The only kind that forwards arg with no cast, so it never throws ClassCastException,
        // null included.
        6 -> callback(arg)
        7 -> callback(arg as SSEConfig)
        8 -> callback(arg as WebSockets.Config)
        9 -> callback(arg as HttpRequestBuilder)
        10 -> callback(arg as CodecEntry)
        11 -> {
            val view = arg as WebView
            callback(view)
            Unit
        }
        else -> {
            val context = arg as Context
            // Builds an AppWebView from the context, hands it to callback, and requires callback
            // to return a WebView.
            callback(AppWebView(context)) as WebView
        }
    }
}
