/*
 * Renders one pager page and picks one of two layouts by kind; the three captured values are cast
 * to different types in each branch, so a caller must pass objects that match the kind it uses.
 * Kind 0 draws a clickable banner page and picks its banner by wrapping the page index over the
 * holder's banners. Any other kind draws a product page from a keyed entry: an image, a bottom
 * card with an optional title and the specs, and a button. Click handlers are remembered, so the
 * same handler is reused across recompositions while its keys stay the same.
 */
package app.ui

import app.style.BackgroundModifier
import app.product.KeyedEntry
import app.model.MaterialItem
import app.points.BannerHolder
import app.modifier.clickableArea
import app.image.RemoteImage
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import okio.FileSystem
import okio.Path.Companion.toPath
import app.state.ProductDetailState

/**
 * kind selects the branch in invoke, and the untyped captures are cast there, so a wrong type
 * throws ClassCastException during composition.
 */
class PagerContent(
    private val kind: Int,
    private val captureB: Any?,
    private val captureC: Any?,
    private val captureD: Any?
) {

    @androidx.compose.runtime.Composable
    operator fun invoke(scope: PagerScope, index: Int) {
        when (this.kind) {
            0 -> {
                // Kind 0 expects a page callback, a state that holds the material list, and a
                // banner holder.
                val function = this.captureB as (Int) -> Unit
                val state = this.captureC as androidx.compose.runtime.State<List<MaterialItem>>
                val holder = this.captureD as BannerHolder
                // The whole page is clickable, and its handler is remembered per function and
                // index, so each page index gets its own handler.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickableArea(
                            onClick = remember(function, index) { PageClickLambda(function, index, state, 0) }
                        ),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = false
                ) {
                    val banners = holder.banners
                    // The modulo wraps the page index over the banners, so index 5 with 3 banners
                    // uses banners[2]; an empty list gives size zero and throws
                    // ArithmeticException.
                    val bannerItem = banners[index % banners.size]
                    // The material list is indexed directly and does not wrap, so it needs at
                    // least index + 1 items.
                    BannerItemView(state.value[index], bannerItem)
                }
            }

            else -> {
                // Other kinds expect the entry list, the detail state and a boolean state for the
                // button.
                val list = this.captureB as SnapshotStateList<KeyedEntry>
                val detail = this.captureC as ProductDetailState
                val state = this.captureD as androidx.compose.runtime.MutableState<Boolean>
                val keyedEntry = list[index]
                // Prefer the local file, fall back to the remote address when it is missing
                var path = keyedEntry.localPath
                // This file check runs again on every recomposition of the page.
                if (!FileSystem.SYSTEM.exists(path.toPath())) {
                    path = keyedEntry.remoteUrl
                }
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The image fills the width and is centered; a tap hands the chosen path,
                    // local or remote, to the detail handler, which is remembered per detail and
                    // path.
                    RemoteImage(
                        path,
                        Modifier
                            .fillMaxWidth()
                            .align(Alignment.Center)
                            .clickableArea(
                                onClick = remember(detail, path) { ImageClickLambda(detail, path, 1) }
                            ),
                        null,
                        ContentScale.FillWidth
                    )
                    // The bottom panel has its own click target, with a handler remembered once
                    // and no keys.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .padding(horizontal = 12.dp)
                            .clickableArea(
                                onClick = remember { EmptyClickAction(3) }
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The inner card gets its background from BackgroundModifier and then 16dp
                        // of inner padding.
                        Column(
                            modifier = BackgroundModifier.withBackground(
                                Modifier.fillMaxWidth(),
                                13,
                                Color(3405774847L)
                            ).padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            val info = keyedEntry.info()
                            val title = info?.title
                            // A null info, a null title or an empty title skips both the title and
                            // its 6dp spacer, and the specs are shown in every case.
                            val nullIfEmpty = title?.takeIf { it.isNotEmpty() }
                            if (nullIfEmpty != null) {
                                ProductText(text = nullIfEmpty, modifier = Modifier)
                                Spacer(Modifier.height(6.dp))
                            }
                            ProductSpecs(entry = keyedEntry.content, modifier = Modifier)
                        }
                        // The button sits below the card and is padded clear of the navigation
                        // bar; its handler is remembered once and holds the boolean state.
                        ProductButton(
                            modifier = Modifier
                                .navigationBarsPadding()
                                .padding(horizontal = 24.dp, vertical = 24.dp),
                            keyedEntry.material(),
                            remember { TogglePanelLambda(state, 20) }
                        )
                    }
                }
            }
        }
    }
}
