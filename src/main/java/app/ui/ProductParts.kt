/*
 * Holds the pieces of the work detail page: small modifier helpers, function objects that the page
 * hands out as click handlers and value providers, and the bar and sheet composables they drive.
 * Collect and like run through them. ProductBottomBar's buttons call a ProductToggleAction, which
 * flips the shown state at once. The backend's answer goes either into AiService.marks and the
 * callbacks or, on failure, into the message and sheet flags that ProductSheet shows.
 * ProductSheetAction then resets the toggles from the page state. Several classes switch on a kind
 * number and act only for the kinds named.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.detail.ProductDetailState
import app.model.MaterialItem
import app.model.ProductPage
import app.modifier.clickableItem
import app.points.AiService
import app.points.BannerHolder
import app.points.ProductActions
import app.points.ProductCallbacks
import com.pellaren.deepdraw.Route
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.collect
import resources.collected
import resources.like
import resources.liked
import resources.ok

/**
 * Every clickable title and panel here goes through this, so all of them share clickableItem's
 * click behaviour.
 */
fun Modifier.clickAction(onClick: () -> Unit) = clickableItem(onClick = onClick)

/**
 * The corner is given in dp as an Int; roundedBackground(16, Color.White) paints white behind a
 * shape with 16 dp rounded corners.
 */
fun Modifier.roundedBackground(corner: Int, color: Color) = background(color, RoundedCornerShape(corner.dp))

/** The work as last toggled (the service's marks), else as the pager got it. */
class DerivedStateLambda(
    private val service: AiService,
    private val item: ProductPage,
    private val title: String,
    private val scope: CoroutineScope,
) : () -> ProductPage {
    // Reads the map on each call, so once a toggle has stored a mark for this id, the provider
    // returns that copy instead of the pager's item.
    override fun invoke() = service.marks[item.id] ?: item
}

/** Kind 8: the work's title. */
class DerivedTextLambda(private val state: State<ProductPage>, private val kind: Int) : () -> String? {
    /**
     * Any kind other than 8 yields null.
     */
    override fun invoke(): String? = when (kind) {
        8 -> state.value.title
        else -> null
    }
}

/** Opens the image at [url] full screen. */
class ImageClickLambda(private val navigator: ProductDetailState, private val url: String, private val kind: Int) : () -> Unit {
    override fun invoke() = navigator.push(Route.Preview(url))
}

/** Takes a click and does nothing with it (so it does not reach the page below). */
class EmptyClickAction(private val kind: Int) : () -> Unit {
    override fun invoke() = Unit
}

/** Kind 18: shows or hides the sheet. */
class TogglePanelLambda(private val shown: MutableState<Boolean>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        // Flips rather than sets, so the same object both opens and closes the sheet.
        shown.value = !shown.value
    }
}

/** Kind 11: hands the work's collected and liked states on to the page's caller. */
class StripTextHandler(
    private val kind: Int,
    private val isCollected: MutableState<Boolean>,
    private val state: State<ProductPage>,
    private val isLiked: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // For any other kind the call does nothing.
        if (kind == 11) {
            isCollected.value = state.value.collected
            isLiked.value = state.value.liked
        }
    }
}

/**
 * Kind 0 collects, 1 likes: flips [toggled] at once and asks the backend; what it took becomes the
 * service's mark and goes to [callbacks], a failure flips back and shows its message in the sheet.
 */
class ProductToggleAction(
    private val title: String,
    private val scope: CoroutineScope,
    private val service: AiService,
    private val id: Int,
    private val message: MutableState<String>,
    private val pageData: State<MaterialItem>,
    private val toggled: MutableState<Boolean>,
    private val state: State<ProductPage>,
    private val source: BannerHolder,
    private val actions: ProductActions,
    private val callbacks: ProductCallbacks,
    private val showSheet: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // The new value is taken before the coroutine starts, so the request, the stored mark and
        // a rollback all use what this tap chose, even if the user taps again meanwhile. Example:
        // collected is false, so on is true and setCollected(id, true) is sent.
        val on = !toggled.value
        toggled.value = on
        scope.launch {
            // Kind 0 goes to collecting; any other kind goes to liking.
            val result = if (kind == 0) actions.setCollected(id, on) else actions.setLiked(id, on)
            result.onSuccess {
                // Copies the page as it is when the answer arrives and changes only the toggled
                // flag, so a like already in the state is kept when collecting.
                val page = if (kind == 0) state.value.copy(collected = on) else state.value.copy(liked = on)
                service.marks[id] = page
                callbacks.onChanged(page)
            }.onFailure {
                // Sets the opposite of on rather than negating the current value, so the rollback
                // lands on the pre-tap state whatever the field holds now. A null exception
                // message shows as an empty string.
                toggled.value = !on
                message.value = it.message.orEmpty()
                showSheet.value = true
            }
        }
    }
}

/** The sheet's action: the toggles show again what the backend holds, and the message is cleared. */
class ProductSheetAction(
    private val scope: CoroutineScope,
    private val service: AiService,
    private val id: Int,
    private val message: MutableState<String>,
    private val liked: MutableState<Boolean>,
    private val collected: MutableState<Boolean>,
    private val state: State<ProductPage>,
    private val source: BannerHolder,
    private val actions: ProductActions,
    private val callbacks: ProductCallbacks,
) : () -> Unit {
    override fun invoke() {
        // Both flags are read from the current page state, so toggles that moved without a stored
        // success show the page's values again.
        liked.value = state.value.liked
        collected.value = state.value.collected
        message.value = ""
    }
}

@Composable
fun ProductHint(text: String, modifier: Modifier) {
    Text(text, modifier, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun MaterialSection(text: String, modifier: Modifier) {
    Text(text, modifier, color = Color.DarkGray, fontSize = 13.sp)
}

/** The work's bar: its title ([onClick]), then collect and like. */
@Composable
fun ProductBottomBar(
    modifier: Modifier,
    item: ProductPage,
    isCollected: Boolean,
    isLiked: Boolean,
    onCollectClick: () -> Unit,
    onLikeClick: () -> Unit,
    onClick: () -> Unit,
) {
    // The title takes the width left by the two buttons and is itself clickable; each button label
    // picks its resource from its flag, e.g. isLiked true shows the liked text.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(item.title, Modifier.weight(1f).clickAction(onClick), color = Color.White, fontSize = 14.sp)
        TextButton(onClick = onCollectClick) { Text(stringResource(if (isCollected) Res.string.collected else Res.string.collect)) }
        TextButton(onClick = onLikeClick) { Text(stringResource(if (isLiked) Res.string.liked else Res.string.like)) }
    }
}

/** A sheet over the page's bottom with [text]; OK runs [onAction] and closes it, a tap outside closes it when [dismissOnOutside]. */
@Composable
fun ProductSheet(text: String, dismissOnOutside: Boolean, onDismiss: () -> Unit, onAction: () -> Unit) {
    // The full-screen scrim is semi-transparent black and takes every tap outside the panel; it
    // closes the sheet only when dismissOnOutside is true, otherwise the tap is swallowed.
    Box(Modifier.fillMaxSize().background(Color(0x66000000)).clickAction { if (dismissOnOutside) onDismiss() }) {
        // The empty click handler on the panel keeps taps inside it from reaching the scrim, so
        // they never dismiss the sheet.
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().roundedBackground(16, Color.White).clickAction {}.padding(20.dp),
        ) {
            Text(text, color = Color.Black, fontSize = 14.sp)
            // The action runs first and the sheet is dismissed after it, so pressing OK always
            // closes the sheet.
            TextButton(onClick = { onAction(); onDismiss() }, modifier = Modifier.align(Alignment.End)) {
                Text(stringResource(Res.string.ok))
            }
        }
    }
}
