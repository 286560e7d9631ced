/*
 * Keeps the grid placeholder colours in Compose state: load fills the fixed list only when it is
 * empty, so repeated calls never duplicate it, and refresh clears the list and then refills it.
 */
package app.points

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.delay

/** Mine's grid placeholders: the colours (ARGB hex) a work's cell shows until its cover has loaded. */
class BannerHolder : ViewModel() {
    val items = mutableStateListOf<String>()

    suspend fun load() {
        if (items.isEmpty()) items.addAll(listOf("FFF3EBD3", "FFE3EEF6", "FFEDE4F3", "FFE6F2E4"))
    }

    suspend fun refresh() {
        items.clear()
        load()
    }

    suspend fun pause(millis: Int) = delay(millis.toLong())
}
