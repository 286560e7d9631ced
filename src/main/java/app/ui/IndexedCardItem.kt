/*
 * Renders the card for one list index. It wraps the card in padding plus remembered size and click
 * callbacks, tints it by selection and theme, and passes the body to CardContentLambda.
 */
package app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.model.ListItemModel
import app.modifier.itemClickable
import app.theme.ThemeState

/**
 * LazyListScope captured-arg invoke class for indexed card items.
 */
class IndexedCardItem(
    val items: List<ListItemModel>,
    val sizes: SnapshotStateMap<Int, IntSize>,
    val onClick: (Int, Offset) -> Unit,
    val isLoading: List<Boolean>,
    val selectedIndex: Int,
    val theme: ThemeState,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items; an out-of-range index throws here.
        val item = items[index]
        val spacing = 15.dp
        val paddedModifier = Modifier.padding(end = spacing)
        // Remembered on sizes and index, so the same callback instance survives recomposition
        // until either changes.
        val sizeCallback = remember(sizes, index) { SizeChangeCallback(sizes, index) }
        // Because onSizeChanged comes after padding, the reported size excludes the 15.dp end gap.
        val sizedModifier = paddedModifier.onSizeChanged(sizeCallback)
        // Rebuilt only when onClick, the isLoading list or the index changes.
        val clickCallback = remember(onClick, isLoading, index) { ClickCallback(isLoading, index, onClick) }
        val modifier = sizedModifier.itemClickable(onClick = clickCallback)
        // The selected card is tinted; its shade depends on the theme flag
        val colors = CardDefaults.cardColors(
            containerColor = if (selectedIndex == index) {
                // The highlighted theme uses a stronger yellow, otherwise a pale one.
                if (theme.isHighlighted()) Color(0xFFF7D340) else Color(0xFFFFF4CE)
            } else {
                // Unselected cards share one light grey.
                Color(0xFFF6F6F6)
            }
        )
        // Corner radius reuses the spacing value, so corners and gap are both 15.dp.
        Card(modifier = modifier, shape = RoundedCornerShape(spacing), colors = colors) {
            CardContentLambda(item, selectedIndex, index, theme)(this)
        }
    }
}
