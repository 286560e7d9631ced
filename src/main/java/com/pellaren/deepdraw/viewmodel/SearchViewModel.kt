/*
 * Runs paged keyword searches against AppRepository and accumulates the items in history, with
 * searchState reporting each page's outcome. page, hasMore and keyword are plain fields that
 * search changes only while holding the mutex, so requests for successive pages cannot overlap.
 * findResultById reads from the accumulated history, and the companion's saveHistory persists a
 * search term on its own.
 */
package com.pellaren.deepdraw.viewmodel

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import repository.AppRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import model.Item
import org.koin.core.context.GlobalContext
import ui.Failure
import ui.Loading
import ui.Success
import util.saveHistory

class SearchViewModel : ViewModel() {
    companion object {
        fun saveHistory(dataStore: DataStore<Preferences>, term: String) {
            if (term.isBlank()) {
                return
            }
            // Blank terms are ignored, and the write runs in GlobalScope, so it outlives the view
            // model and the caller does not wait for it.
            GlobalScope.launch {
                dataStore.saveHistory(term)
            }
        }
    }

    var hasMore = 0
    val repository = GlobalContext.get().get<AppRepository>()
    val results = MutableStateFlow(ArrayList<Item>())
    val resultsFlow = results.asStateFlow()
    val pageSize = 10
    var page = 1
    var keyword = ""
    val history = MutableStateFlow(ArrayList<Item>())
    val historyFlow = history.asStateFlow()
    val searchState = MutableStateFlow<Any>(Loading)
    val searchStateFlow = searchState.asStateFlow()
    private val lock = Mutex()

    fun search(keywords: String, replace: Boolean = false, callback: (() -> Unit)? = null) {
        // One search at a time, in call order, so each reads the page and history the last one
        // left; clearing the view model cancels a running search.
        viewModelScope.launch { lock.withLock {
            if (replace) {
                page = 1
            }
            // Same rule as sections: past page 1, only a last response with hasMore 1 allows
            // another request.
            if (page > 1 && hasMore != 1) {
                return@launch
            }
            keyword = keywords
            val result = repository.getItems(0, page, pageSize, keywords)
            result.onSuccess { response ->
                val newItems = response.data?.items ?: ArrayList()
                // A refresh starts a new list; otherwise the page is appended to the existing
                // results without removing duplicates.
                val list = if (replace) ArrayList() else ArrayList(history.value)
                list.addAll(newItems)
                history.value = list
                hasMore = response.data?.hasMore ?: 0
                // page then names the next page to request. Example: a refresh asks for page 1 and
                // leaves page 2; the next plain call asks for page 2 if hasMore is 1.
                page++
                searchState.value = Success(newItems)
                if (replace) {
                    callback?.invoke()
                }
            }.onFailure {
                // On failure page, hasMore and history are unchanged, so the next call retries the
                // same page.
                searchState.value = Failure(it)
            }
        } }
    }

    fun findResultById(itemId: Int): Item? {
        return historyFlow.value.firstOrNull { it.id == itemId }
    }
}
