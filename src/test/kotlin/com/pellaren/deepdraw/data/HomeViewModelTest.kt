/*
 * Checks HomeViewModel's tabs, recommendations, home sections, suggestions and paged sections
 * against the backend's catalogue. It also covers SearchViewModel paging, cancellation and history
 * persistence, and lookups in AIMaterialDetailViewModel's lists. HomeViewModel calls are awaited
 * directly, while SearchViewModel works in its own scope, so its results are polled with
 * waitUntil.
 */
package com.pellaren.deepdraw.data

import com.pellaren.deepdraw.viewmodel.AIMaterialDetailViewModel
import com.pellaren.deepdraw.viewmodel.HomeViewModel
import com.pellaren.deepdraw.viewmodel.SearchViewModel
import kotlinx.coroutines.runBlocking
import model.AIMaterialItem
import model.Item
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ui.Success
import util.appDataStore
import util.DataStoreHelper as store

class HomeViewModelTest : BackendCase() {
    @Test fun tabsRecommendationsHomeSectionsAndSuggestions() = runBlocking {
        val home = koin<HomeViewModel>()
        home.loadTabs()
        assertEquals(listOf("精选", "人像", "风景", "动漫"), home.tabs.value.map { it.name })
        // After loadTabs the content state is Success.
        assertTrue(home.content.value is Success)
        // The argument is the count, so exactly three ids come back.
        home.loadRecommendations(3)
        assertEquals(listOf(101, 105, 201), home.recommendations.value.map { (it as Item).id })
        home.loadHomeSections()
        assertEquals(listOf("热门", "人像", "风景"), home.homeSections.value.map { it.title })
        // Every home section carries the same tag.
        assertEquals(setOf("首页"), home.homeSections.value.map { it.tag }.toSet())
        home.loadSuggestions("赛博")
        assertEquals(8, home.suggestions.value.size) // of 10
    }

    @Test fun sectionPagesWhileHasMoreIsOne() = runBlocking {
        val home = koin<HomeViewModel>()
        var replaced = 0
        // replace=true resets section 1 and calls the callback. The three follow-up calls pass
        // null, so replaced counts only this first load.
        home.loadSection(1, "", true) { replaced++ }
        repeat(3) { home.loadSection(1, "", false, null) } // the last asks nothing: hasMore was 0
        // Three requests leave 23 items and hasMore at 0, so the third page was short and the
        // fourth call sent nothing.
        assertEquals(23, home.getSectionItems(1).size)
        assertEquals(3 to 0, home.pageCounts[1] to home.sectionHasMore[1])
        assertEquals(1, replaced)
        assertEquals("月光码头", home.findItemById(123)?.title)
        // An empty title matches the first item, 101.
        assertEquals(101, home.findItemByTitle("")?.id)
        home.setItemFlags(0, listOf(101))
        home.setItemFlags(1, listOf(104))
        assertTrue(home.findItemById(101)!!.primaryFlag && home.findItemByTitle("水墨山水")!!.secondaryFlag)
    }

    @Test fun searchPagesAndSavesTheTerms() = runBlocking {
        // a search ends with its view model
        val owner = ViewModelStore()
        var called = false
        ViewModelProvider(owner, viewModelFactory { initializer { SearchViewModel() } })[SearchViewModel::class.java].search("", true) { called = true }
        owner.clear()
        val search = SearchViewModel()
        search.search("", replace = true)
        search.search("") // at once: the next page follows the first
        waitUntil { search.history.value.size == 20 }
        assertEquals(20, search.history.value.map { it.id }.distinct().size)
        search.search("城", replace = true)
        // A replacing search drops the earlier 20 results and leaves the three matches.
        waitUntil { search.history.value.map { it.title } == listOf("赛博城市", "云上城堡", "城市天际线") }
        search.search("城") // hasMore was 0: no next page
        assertEquals(3, search.findResultById(306)?.let { search.history.value.size })
        assertFalse(called)
        // each save runs on its own in GlobalScope: the next one starts once the last is stored
        for ((term, history) in listOf("城" to """["城"]""", " " to """["城"]""", "猫" to """["猫","城"]""", "城" to """["城","猫"]""")) {
            SearchViewModel.saveHistory(appDataStore(), term)
            waitUntil { store.getString("search_history") == history }
        }

        val detail = AIMaterialDetailViewModel()
        // getOrCreateList hands back a mutable list that findItem searches.
        detail.getOrCreateList(2).add(AIMaterialItem(7))
        assertEquals(7, detail.findItem(7)?.id)
    }
}
