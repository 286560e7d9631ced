/*
 * One process-wide store; its StateFlow keeps only the latest link, and setting a link equal to
 * the current one emits nothing new.
 */
package navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Holds the last deepdraw:// link the app was opened with. */
object DeepLinkHolder {
    val store = LinkStore()

    class LinkStore {
        private val _link = MutableStateFlow<String?>(null)
        val link: StateFlow<String?> = _link

        fun setLink(link: String) {
            _link.value = link
        }
    }
}
