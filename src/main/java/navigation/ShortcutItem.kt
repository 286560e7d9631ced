package navigation

/** A launcher shortcut: its icon, its id, its label and the type its link carries. */
data class ShortcutItem(val iconRes: Int, val id: String, val label: String, val type: String)
