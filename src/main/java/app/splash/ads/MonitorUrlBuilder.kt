/*
 * Fills a template URL's placeholders by plain text replacement: with kind 1 the input is kept as
 * given, otherwise the constructor fills id, uid, a width-bucketed device type and the app name.
 * The append methods then replace more placeholders in the mutable url, each call replacing every
 * occurrence, so a filled placeholder cannot be changed later. send posts the result only if it
 * starts with lowercase "http".
 */
package app.splash.ads

import androidx.compose.ui.unit.dp
import app.format.Describable
import app.points.AdRefresher
import app.workflow.tabs.HttpMethod
import org.koin.core.context.GlobalContext

/**
 * With [kind] 1 holds an expected value; otherwise builds a monitor URL by
 * replacing its placeholders step by step.
 */
class MonitorUrlBuilder(monitorUrl: String, kind: Int) : Describable {
    var url: String = ""

    init {
        when (kind) {
            1 -> {
                this.url = monitorUrl
            }
            else -> {
                val step1 = monitorUrl.replace("__id__", EventTracker.id)
                val step2 = step1.replace("__uid__", EventTracker.uid)
                val am = GlobalContext.get().getOrNull<AdRefresher>()
                // 0 = unknown, 1 = below 600dp, 2 = below 840dp, 3 = wider.
                val deviceType = when {
                    // With no AdRefresher or a width of zero or less the type is 0; a 700dp window
                    // gives 2.
                    am == null || am.windowWidth <= 0.dp -> 0
                    am.windowWidth < 600.dp -> 1
                    am.windowWidth < 840.dp -> 2
                    else -> 3
                }
                val step3 = step2.replace("__deviceType__", deviceType.toString())
                this.url = step3.replace("__appName__", "deepdraw")
            }
        }
    }

    /** Posts the URL if it is an http(s) address. */
    fun send() {
        if (url.length > 0 && url.startsWith("http", false)) {
            UrlSender.request(url, HttpMethod.Post)
        }
    }

    fun appendClickId(clickId: String) {
        // An empty id leaves __clkid__ in the URL, so a later call can still fill it.
        if (clickId.length > 0) {
            url = url.replace("__clkid__", clickId)
        }
    }

    fun appendEvent(event: EventType) {
        val s1 = url.replace("__event__", event.name)
        // Event and timestamp are filled in the same call, so a second call finds neither
        // placeholder left.
        url = s1.replace("__timestamp__", q6.a_2.n().toString())
    }

    fun appendMatId(matId: String) {
        url = url.replace("__matId__", matId)
    }

    fun appendPage(page: String) {
        url = url.replace("__page__", page)
    }

    fun appendPageId(pageId: String) {
        url = url.replace("__pageid__", pageId)
    }

    fun appendType() {
        url = url.replace("__type__", "ai")
    }

    fun appendViewId(viewId: String) {
        if (viewId.length > 0) {
            url = url.replace("__viewid__", viewId)
        }
    }

    override fun describe(): String =
        "expected '$url'"
}
