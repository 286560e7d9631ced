/*
 * Holds the data behind a tabbed home screen: category tabs, recommendations, search suggestions,
 * a short home section strip and paged item lists per section. Each suspend loader fetches from
 * AppRepository, reports the outcome to Tracker, then publishes into a StateFlow or Compose state.
 * Per-section data lives in maps keyed by section id (items, load state, last loaded page,
 * hasMore), which loadSection keeps in step. Lookups and flag updates scan the item lists of every
 * section.
 */
package com.pellaren.deepdraw.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import repository.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import model.Category
import model.Item
import org.koin.core.context.GlobalContext
import presets.Presets
import ui.Failure
import ui.Loading
import util.Tracker
import ui.Success

class HomeViewModel : ViewModel() {
    val repository = GlobalContext.get().get<AppRepository>()
    val tabs = MutableStateFlow(ArrayList<Category>())
    val content = MutableStateFlow<Any>(Loading)
    /**
     * This is the same MutableStateFlow as content, not a read-only view, so a write through
     * either name is seen through both.
     */
    val contentFlow = content
    val suggestions = MutableStateFlow<List<Any?>>(ArrayList())
    val suggestionsFlow = suggestions.asStateFlow()
    val stateMap = mutableStateMapOf<Int, Int>()
    val pageSize = 10
    val sectionItems = mutableMapOf<Int, SnapshotStateList<Item>>()
    val sectionStates = mutableMapOf<Int, MutableStateFlow<Any>>()
    val pageCounts = mutableMapOf<Int, Int>()
    /**
     * Holds the raw hasMore value from the section's last response: 1 allows further pages, and
     * any other value, including a missing one stored as 0, stops paging.
     */
    val sectionHasMore = mutableMapOf<Int, Int>()
    val homeSections = MutableStateFlow(ArrayList<Item>())
    val homeSectionsFlow = homeSections.asStateFlow()
    val recommendations = MutableStateFlow<List<Any?>>(ArrayList())

    val selectedItem = mutableStateOf<Item?>(null)

    val sources = arrayListOf(
        Presets.getDefault(),
        Presets.second,
        Presets.third,
        Presets.fourth,
        Presets.fifth,
        Presets.sixth,
    )

    suspend fun loadTabs() {
        content.value = Loading
        val result = repository.getCategories()
        Tracker.trackApi("2012", "", result.exceptionOrNull())
        result.onSuccess { response ->
            val tabList = response.data?.items ?: ArrayList()
            // A fixed first tab with id 0 goes ahead of the server categories, so after a success
            // tabs is never empty and index 0 is always that tab.
            tabList.add(0, Category().apply {
                id = 0
                name = "精选"
            })
            tabs.value = tabList
            content.value = Success(tabList)
        }.onFailure {
            // On failure tabs keeps its previous value while content shows the error.
            content.value = Failure(it)
        }
    }

    suspend fun loadRecommendations(limit: Int) {
        val result = repository.getRecommendations(null)
        Tracker.trackApi("2019", "", result.exceptionOrNull())
        result.onSuccess { response ->
            val items = response.data?.items
            recommendations.value = if (items != null) {
                // limit caps how many recommendations are kept: 0 gives an empty list, and a
                // negative value makes take throw. On failure the previous list stays.
                items.take(limit)
            } else {
                ArrayList()
            }
        }
    }

    suspend fun loadHomeSections() {
        // Requests section 0, page 1, up to 4 items for the "home_section" keyword; an empty or
        // failed result leaves the previous list in place.
        val result = repository.getItems(0, 1, 4, "home_section")
        Tracker.trackApi("2047", "", result.exceptionOrNull())
        result.onSuccess { response ->
            val sections = response.data?.items ?: ArrayList()
            if (sections.isNotEmpty()) {
                for (item in sections) {
                    // Every item is stamped with the response's tag, or an empty string when there
                    // is none.
                    item.tag = response.data?.tag ?: ""
                }
                homeSections.value = sections
            }
        }
    }

    suspend fun loadSuggestions(query: String) {
        val result = repository.getSuggestions(query)
        Tracker.trackApi("2021", "", result.exceptionOrNull())
        result.onSuccess { response ->
            val suggests = response.data?.items
            suggestions.value = if (suggests != null) {
                // Keeps at most 8 suggestions; on failure the previous list stays.
                suggests.take(8)
            } else {
                ArrayList()
            }
        }
    }

    fun getSectionItems(sectionId: Int): SnapshotStateList<Item> {
        // Creates and registers an empty list on first use, so the UI and loadSection share one
        // list instance for the section.
        return sectionItems[sectionId] ?: mutableStateListOf<Item>().also {
            sectionItems[sectionId] = it
        }
    }

    fun findItemById(itemId: Int): Item? {
        // Returns the match from the first section, in map order, that holds the id; the matching
        // list is scanned twice.
        return sectionItems.entries.find { entry ->
            entry.value.find { it.id == itemId } != null
        }?.value?.find { it.id == itemId }
    }

    fun findItemByTitle(title: String): Item? {
        // An empty title matches any item: the first item of the first non-empty section, or null
        // when every section is empty.
        return if (title.isNotEmpty()) {
            sectionItems.entries.find { entry ->
                entry.value.find { it.title == title } != null
            }?.value?.find { it.title == title }
        } else {
            sectionItems.entries.find { entry ->
                entry.value.isNotEmpty()
            }?.value?.firstOrNull()
        }
    }

    suspend fun loadSection(
        sectionId: Int,
        keyword: String,
        replace: Boolean,
        callback: (() -> Unit)?
    ) {
        // page is the last page that loaded items. Example: after pages 1 and 2 it is 2 and page 3
        // is requested; for a section never loaded it is 0 and page 1 is requested; replace always
        // requests page 1.
        val page = if (replace) 1 else pageCounts[sectionId] ?: 0
        // Further pages are only requested while the last response reported more data
        if (page > 1 && sectionHasMore[sectionId] != 1) {
            return
        }
        if (sectionStates[sectionId] == null) {
            sectionStates[sectionId] = MutableStateFlow(Loading)
        }
        sectionStates[sectionId]?.value = Loading
        val result = repository.getItems(sectionId, if (replace) 1 else page + 1, pageSize, keyword)
        Tracker.trackApi("2047", "", result.exceptionOrNull())
        result.onSuccess { response ->
            if (sectionItems[sectionId] == null) {
                sectionItems[sectionId] = mutableStateListOf()
            }
            val newItems = response.data?.items ?: ArrayList()
            if (newItems.isNotEmpty()) {
                for (item in newItems) {
                    item.tag = response.data?.tag ?: ""
                }
                if (replace) {
                    sectionItems[sectionId]?.clear()
                } else {
                    // Existing items equal to incoming ones are dropped first, so an item sent
                    // again on a later page moves to the end instead of appearing twice.
                    sectionItems[sectionId]?.removeAll(newItems)
                }
                sectionItems[sectionId]?.addAll(newItems)
                // Advances only when the page returned items; after an empty page the same page is
                // requested next time, unless hasMore stops it.
                pageCounts[sectionId] = if (replace) 1 else page + 1
            }
            sectionHasMore[sectionId] = response.data?.hasMore ?: 0
            sectionStates[sectionId]?.value = Success(newItems)
            if (replace) {
                // The callback runs only after a successful refresh, not after appending a page or
                // a failure.
                callback?.invoke()
            }
        }.onFailure {
            sectionStates[sectionId]?.value = Failure(it)
        }
    }

    /**
     * flag 0 sets primaryFlag and any other value sets secondaryFlag; flags are only set, never
     * cleared, and an id found in several sections is marked in each.
     */
    fun setItemFlags(flag: Int, ids: List<Int>) {
        for (itemId in ids) {
            for (entry in sectionItems.entries) {
                val item = entry.value.firstOrNull { it.id == itemId }
                if (item != null) {
                    if (flag == 0) {
                        item.primaryFlag = true
                    } else {
                        item.secondaryFlag = true
                    }
                }
            }
        }
    }
}
