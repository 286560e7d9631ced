package app.task

/**
 * A row of the user's task list; key identifies it in the list.
 */
data class KeyedEntry(val key: String)
