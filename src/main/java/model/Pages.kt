/*
 * Page wrappers the backend sends lists in. ListPage always holds a list, empty by default;
 * ItemPage's items, tag and hasMore may all be null, so a missing page arrives as nulls.
 */
package model

import kotlinx.serialization.Serializable

/** A page of [list] (task lists, task details). */
@Serializable
data class ListPage<T>(val list: List<T> = emptyList())

/** A page of [items]; [hasMore] 1 means more pages follow, [tag] labels a home section. */
@Serializable
data class ItemPage<T>(val items: ArrayList<T>? = null, val tag: String? = null, val hasMore: Int? = null)

@Serializable
data class TaskItem(val id: Int = 0, val title: String = "", val status: Int = 0)

@Serializable
data class TaskDetail(val taskId: Int = 0, val status: Int = 0, val resultUrl: String = "", val prompt: String = "")
