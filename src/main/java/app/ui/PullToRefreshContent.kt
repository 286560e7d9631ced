package app.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.model.UiState
import app.state.ProductDetailState
import resources.StringTable
import text.resolveText

/**
 * Pull-to-refresh content of the like and collection tabs: a three-column grid,
 * or an empty view when there is nothing to show.
 *
 * [tab] selects the grid content: 0 for the like tab, 1 for the collection tab.
 */
@Composable
fun BoxScope.PullToRefreshContent(
    items: State<List<Any?>>,
    uiState: State<UiState?>,
    list: List<Any?>,
    modifier: Modifier = Modifier,
    handler: ProductDetailState?,
    gridState: LazyGridState,
    tab: Int,
) {
    // Both must hold: a non-empty list with null data, or data with an empty list, still shows the
    // empty view.
    val hasSearchResults =
        items.value.isNotEmpty() &&
            uiState.value?.data != null
    if (!hasSearchResults) {
        drawTabWorkEmptyView(
            modifier = null,
            file = resolveText(StringTable.emptyHint.value),
        )
        // Returning here keeps the grid out of composition while there is nothing to show.
        return
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier.fillMaxSize(),
        state = gridState,
        content = remember(items, list, handler) {
            // This content is kept across recompositions and rebuilt only when items, list or
            // handler change.
            GridItemContent(
                items = items,
                list = list,
                handler = handler,
                tab = tab,
            )
        }
    )
}
