/*
 * Shows a full-screen vertical pager of product pages. Each page builds its display model from its
 * list item through a remembered derived state, then draws the image, a translucent panel with an
 * optional hint and the prompt, and a bottom bar with collect and like toggles. Page-local liked
 * and collected flags start from that model and are handed, with the shared message, pageData and
 * showSheet holders, to the toggle and sheet actions. The sheet is composed only while showSheet
 * is true, so opening and closing it runs entirely through that flag.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import app.points.AiService
import app.points.BannerHolder
import app.points.ProductActions
import app.points.ProductCallbacks
import app.model.ProductPage
import app.model.MaterialItem
import app.detail.ProductDetailState

@Composable
fun ProductDetailPagerContent(
    pagerState: PagerState,
    items: List<ProductPage>,
    aiService: AiService,
    title: String,
    coroutineScope: CoroutineScope,
    navigator: ProductDetailState,
    source: BannerHolder,
    actions: ProductActions,
    callbacks: ProductCallbacks,
    showSheet: MutableState<Boolean>,
    message: MutableState<String>,
    pageData: State<MaterialItem>,
    isCollected: MutableState<Boolean>,
    isLiked: MutableState<Boolean>,
) {
    VerticalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize()
    ) { page ->
        val item = items[page]
        // No keys, so this page slot keeps the aiService, item, title and scope it first saw, even
        // if later parameters differ.
        val state = remember {
            derivedStateOf(DerivedStateLambda(aiService, item, title, coroutineScope))
        }
        // Recomputed on every recomposition from the current derived image, so it tracks changes
        // in the model.
        val imageUrl = imageUrl(state.value.image)
        // Seeded once from state. Later changes to liked or collected do not reset these local toggles.
        val likedState = remember { mutableStateOf(state.value.liked) }
        val collectedState = remember { mutableStateOf(state.value.collected) }
        // Reads the derived model, so the hint updates whenever that model changes.
        val hintState = remember { derivedStateOf(DerivedTextLambda(state, 8)) }
        // Used as a key for the toggle and sheet actions, so a new id rebuilds them.
        val workId = state.value.id

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Keyed on navigator and imageUrl, so a changed URL yields a handler bound to the new
            // address.
            val onImageClick = remember(navigator, imageUrl) { ImageClickLambda(navigator, imageUrl, 0) }
            ProductImage(
                url = imageUrl,
                modifier = Modifier.fillMaxWidth().align(Alignment.Center).clickAction(onClick = onImageClick),
                contentDescription = null,
                contentScale = ContentScale.FillWidth
            )

            // Created once per page and never rebuilt.
            val onPanelClick = remember { EmptyClickAction(3) }
            Column(
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(horizontal = 12.dp)
                    .clickAction(onClick = onPanelClick),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().roundedBackground(13, Color(0xCAFFFFFF)).padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The hint and the spacer under it appear only when the hint is non-null and
                    // non-empty.
                    hintState.value?.takeIf { it.isNotEmpty() }?.let { hint ->
                        ProductHint(hint, Modifier)
                        Spacer(modifier = Modifier.height(6.dp))
                    }
                    MaterialSection(item.prompt, Modifier)
                }

                // Rebuilt only when a listed key changes; message, pageData, collectedState and
                // state are passed in but are not keys.
                val onCollectClick = remember(
                    title, coroutineScope, aiService, workId, source, actions, callbacks, showSheet
                ) {
                    // The collect and like actions differ only in the toggle state they get and
                    // the final argument, 0 here and 1 below.
                    ProductToggleAction(
                        title, coroutineScope, aiService, workId, message, pageData, collectedState,
                        state, source, actions, callbacks, showSheet, 0
                    )
                }
                val onLikeClick = remember(
                    title, coroutineScope, aiService, workId, source, actions, callbacks, showSheet
                ) {
                    ProductToggleAction(
                        title, coroutineScope, aiService, workId, message, pageData, likedState,
                        state, source, actions, callbacks, showSheet, 1
                    )
                }
                // No keys, so it keeps the isCollected, state and isLiked holders from the first
                // composition of this page.
                val onMoreClick = remember { StripTextHandler(11, isCollected, state, isLiked) }
                // The bar shows the page-local toggles, not the isCollected and isLiked
                // parameters.
                ProductBottomBar(
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 24.dp).navigationBarsPadding(),
                    item = state.value,
                    isCollected = collectedState.value,
                    isLiked = likedState.value,
                    onCollectClick = onCollectClick,
                    onLikeClick = onLikeClick,
                    onClick = onMoreClick
                )

                // When showSheet turns false, the sheet and its remembered handlers leave
                // composition and are rebuilt on the next opening.
                if (showSheet.value) {
                    val onDismiss = remember(showSheet) { TogglePanelLambda(showSheet, 18) }
                    val onAction = remember(coroutineScope, aiService, workId, source, actions, callbacks) {
                        ProductSheetAction(
                            coroutineScope, aiService, workId, message, likedState, collectedState,
                            state, source, actions, callbacks
                        )
                    }
                    // The sheet text is read from the shared message holder on each recomposition.
                    ProductSheet(
                        text = message.value,
                        false,
                        onDismiss = onDismiss,
                        onAction = onAction
                    )
                }
            }
        }
    }
}
