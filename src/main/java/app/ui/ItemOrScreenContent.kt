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
    operator fun invoke(scopeOrKey: Any?, indexOrContent: Any?) {
        when (kind) {
            // The element at the index must be a PointBean; any other element type throws
            // ClassCastException.
            0 -> { scopeOrKey as LazyItemScope; PointItem((source as List<*>)[indexOrContent as Int] as PointBean) }
            else -> @Suppress("UNCHECKED_CAST") (source as @Composable (String, @Composable () -> Unit) -> Unit)(scopeOrKey as String, indexOrContent as @Composable () -> Unit)
        }
    }
}
