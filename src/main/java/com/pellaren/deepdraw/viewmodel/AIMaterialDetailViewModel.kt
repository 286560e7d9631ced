/*
 * Holds AIMaterialItem detail lists keyed by an Int, each a snapshot state list so Compose readers
 * see changes; getOrCreateList creates an empty list the first time a key is used.
 */
package com.pellaren.deepdraw.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import model.AIMaterialItem
import repository.AppRepository
import org.koin.core.context.GlobalContext

@StabilityInferred(parameters = 0)
class AIMaterialDetailViewModel : ViewModel() {
    /** 详情列表按 key 分组缓存，支持各 key 独立的 State 列表 */
    val listsByKey = mutableMapOf<Int, SnapshotStateList<AIMaterialItem>>()

    fun getOrCreateList(key: Int): SnapshotStateList<AIMaterialItem> =
        listsByKey.getOrPut(key) { mutableStateListOf() }

    /**
     * Scans the lists in map iteration order and returns the first item whose id matches, or null
     * if none does.
     */
    fun findItem(id: Int): AIMaterialItem? {
        for (list in listsByKey.values) {
            list.find { it.id == id }?.let { return it }
        }
        return null
    }

    private val repository: AppRepository = GlobalContext.get().get()
}
