/*
 * Checks ActionHandler kind by kind, each handler built from a callback and a kind number. Kind 0
 * tracks an event before calling back with its item. Kinds 1 to 4 call back with an entry, the
 * text of a float, or a focus state's flag. Kinds 5 to 10 hand their argument on and return the
 * callback's result. Kind 11 updates a WebView and returns Unit, and kind 12 builds an AppWebView
 * from a context.
 */
package app.ui

import android.app.Application
import android.webkit.WebView
import androidx.compose.ui.focus.FocusState
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.driver.AndroidSQLiteDriver
import androidx.test.core.app.ApplicationProvider
import app.codec.CodecEntry
import app.model.MaterialItem
import app.task.KeyedEntry
import app.web.AppWebView
import io.ktor.client.plugins.sse.SSEConfig
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.HttpRequestBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionHandlerTest {
    private val got = mutableListOf<Any?>()
    /**
     * Every argument the callback receives is recorded in got and result is returned, so a test
     * sees both what was passed and what came back.
     */
    private fun handler(kind: Int, result: Any? = Unit) = ActionHandler({ got += it; result }, kind)

    @Test fun itemRecordProgressAndFocusKinds() {
        val item = MaterialItem()
        // This callback first records the DeepDraw log messages at the moment it is called, then
        // the item.
        ActionHandler({ got.add(ShadowLog.getLogsForTag("DeepDraw").map { it.msg }); got += it }, 0)(item)
        assertEquals(listOf(listOf("event 62 5"), item), got) // tracked before the callback
        got.clear()
        handler(1)(KeyedEntry("t1"))
        handler(2)(42.9f)
        handler(3)(-0.5f)
        handler(4)(object : FocusState { override val isFocused = true; override val hasFocus = true; override val isCaptured = false })
        // 42.9f arrives as "42" and -0.5f as "0"; the focus state arrives as true.
        assertEquals(listOf(KeyedEntry("t1"), "42", "0", true), got)
    }

    @Test fun libraryKindsPassTheirArgumentOn() {
        AndroidSQLiteDriver().open(":memory:").use { db ->
            db.prepare("SELECT ?").use { stmt ->
                handler(5)(stmt) // the callback binds through the bind-only view Room hands it
                (got.single() as SQLiteStatement).bindText(1, "bound")
                // Stepping the original statement shows that the bind through the passed view
                // reached it.
                stmt.step()
                assertEquals("bound", stmt.getText(0))
            }
        }
        got.clear()
        val args = listOf(Any(), SSEConfig(), WebSockets.Config(), HttpRequestBuilder(), object : CodecEntry {})
        // Kinds 6 to 10 pair with args by index; each must return the callback's "r0" to "r4"
        // unchanged.
        args.forEachIndexed { i, arg -> assertEquals("r$i", handler(6 + i, "r$i")(arg)) }
        assertEquals(args, got)
    }

    @Test fun webViewUpdateAndFactory() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val view = WebView(context)
        // Kind 11 discards the callback's "ignored" and returns Unit.
        assertEquals(Unit, handler(11, "ignored")(view))
        // This callback returns what it gets, and got then holds the view kind 12 built and
        // passed, equal to what the handler returned.
        val made = ActionHandler({ got += it; it }, 12)(context)
        assertTrue(made is AppWebView)
        assertEquals(listOf(view, made), got)
    }
}
