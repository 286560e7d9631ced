package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.model.PointBean

/**
 * Kind 0 renders the point at the given list index; any other kind forwards
 * the suffix key and content to the wrapped composable.
 */
class ItemOrScreenContent(
    val source: Any,
    val kind: Int
) {
    @Composable
    operator fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            // The element at the index must be a PointBean; any other element type throws
            // ClassCastException.
            0 -> { p1 as LazyItemScope; PointItem((source as List<*>)[p2 as Int] as PointBean) }
            else -> @Suppress("UNCHECKED_CAST") (source as @Composable (String, @Composable () -> Unit) -> Unit)(p1 as String, p2 as @Composable () -> Unit)
        }
    }
}
