/*
 * Supplies the content for a lazy list or row as a function value: calling it with a LazyListScope
 * adds one item per element of items, and each item's content is built from the same list and the
 * shared state. The variant number picks which accessor argument and which content index are used.
 */
package app.ui.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import app.ui.IndexAccessor

/**
 * Implements the (LazyListScope) -> Unit function type, so an instance can be passed wherever a
 * lazy list content lambda is expected.
 */
class LazyRowItemsBuilder(
    val items: List<Any>,
    val state: MutableState<Any>,
    val variant: Int,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Item content is wrapped as a tracked composable lambda so it can be passed as itemContent
        when (variant) {
            // Variant 0 pairs accessor argument 5 with content index 0, and every other variant
            // pairs 6 with 1. With no keys, items are tracked by position, and an empty list adds
            // nothing.
            0 -> scope.items(
                count = items.size,
                key = null,
                contentType = IndexAccessor(items, 5),
                itemContent = composableLambdaInstance(-1091073711, true, LazyRowItemContent(items, state, index = 0))
                    as @Composable LazyItemScope.(Int) -> Unit,
            )
            else -> scope.items(
                count = items.size,
                key = null,
                contentType = IndexAccessor(items, 6),
                itemContent = composableLambdaInstance(-1091073711, true, LazyRowItemContent(items, state, index = 1))
                    as @Composable LazyItemScope.(Int) -> Unit,
            )
        }
    }
}
