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
import app.task.KeyedEntry as EditRecord
import util.Tracker as EventTracker
import app.web.AppWebView

/**
 * kind fixes the expected type of p1; an argument of another type throws ClassCastException.
 */
class ActionHandler(
    val callback: Function1<Any?, Any?>,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val item = p1 as MaterialItem
            // The tracking event fires before the callback runs.
            EventTracker.track(62, "5", null, null)
            callback(item)
            Unit
        }
        1 -> {
            val record = p1 as EditRecord
            callback(record)
            Unit
        }
        2 -> {
            val progress = p1 as Float
            // Float-to-Int truncates toward zero: 42.9f gives "42" and -0.5f gives "0".
            callback(progress.toInt().toString())
            Unit
        }
        3 -> {
            val progress = p1 as Float
            callback(progress.toInt().toString())
            Unit
        }
        4 -> {
            val focusState = p1 as FocusState
            callback(focusState.isFocused)
            Unit
        }
        // Kinds 5 to 10 return the delegate's result rather than Unit.
        5 -> RoomRawQuery("", { callback(it) }).getBindingFunction()(p1 as SQLiteStatement) // binding reads no SQL
        6 -> callback(p1)
        7 -> callback(p1 as SSEConfig)
        8 -> callback(p1 as WebSockets.Config)
        9 -> callback(p1 as HttpRequestBuilder)
        10 -> callback(p1 as CodecEntry)
        11 -> {
            val view = p1 as WebView
            callback(view)
            Unit
        }
        else -> {
            val context = p1 as Context
            callback(AppWebView(context)) as WebView
        }
    }
}
