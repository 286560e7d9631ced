/*
 * Keeps the app's navigation as an immutable list of routes held in Compose state, so each push,
 * back or showMain replaces the list and recomposes whatever reads current. The stack never
 * empties: it starts with one route, back refuses to drop the last one, and showMain resets it to
 * Main alone. Screens reach one shared instance through LocalProductDetail, which fails when
 * nothing provides it, and the invoke overloads turn page codes and AppEvents into the same push
 * and back calls.
 */
package app.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import app.ui.AppEvents
import com.pellaren.deepdraw.Route

/**
 * The app's navigator: a stack of routes whose top one AppContent shows. Every screen reaches it
 * through the same CompositionLocal, under the names it uses (LocalProductDetail, LocalPageRouter,
 * LocalAppEvent; the types PageRouter and navigation.Navigator).
 */
class ProductDetailState(start: Route, private val onExit: () -> Unit) {
    // Replaced whole on each change, so a reader on any thread sees one stack or the next.
    private var stack by mutableStateOf(listOf(start))

    val current: Route get() = stack.last()

    val canGoBack: Boolean get() = stack.size > 1

    fun push(route: Route) {
        stack = stack + route
    }

    /** Back to the previous route; false when there is none. */
    fun back(): Boolean {
        // With one route left, nothing changes and the caller learns there was no previous page.
        if (stack.size < 2) return false
        stack = stack.dropLast(1)
        return true
    }

    /** Main alone on the stack: after the splash, and after the account is cancelled. */
    fun showMain() {
        stack = listOf(Route.Main)
    }

    /** Leaves the app. */
    fun exit() = onExit()

    /** Mine's settings action. */
    fun open() = push(Route.Settings)

    fun openPoints() = push(Route.Points)

    /** A work from Mine's grids. */
    fun open(item: Any?) = push(Route.WorkDetail(item))

    /** The account cancellation page's codes: 4 back, 5 the agreement, 6 phone cancellation. */
    operator fun invoke(code: Int) {
        // Codes other than 4, 5 and 6 do nothing.
        when (code) {
            4 -> back()
            5 -> push(Route.Agreement)
            6 -> push(Route.PhoneCancellation)
        }
    }

    operator fun invoke(event: AppEvents) {
        when (event) {
            AppEvents.BACK -> back()
            AppEvents.TERM_SERVICE -> push(Route.Terms)
        }
    }
}

val LocalProductDetail = staticCompositionLocalOf<ProductDetailState> { error("No ProductDetailState provided") }
