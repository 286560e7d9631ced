/*
 * Supports the Mine page's pull to refresh and its works grid. pullToRefresh drives a loading flag
 * around AiService.refreshWorks, and pullIndicator reads the same flag, so the spinner shows while
 * both grids reload. drawGridItem draws a cell over a placeholder colour, with its cover from
 * ProductImage. ProductImage fetches bytes with the app's HttpClient on the IO dispatcher and
 * decodes them into a bitmap; any failure leaves the cell showing only its colour.
 */
package app.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.StoryItem
import app.modifier.clickableItem
import app.points.AiService
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.baseUrl
import org.koin.core.context.GlobalContext

fun setLoading(loading: MutableState<Boolean>, on: Boolean) {
    loading.value = on
}

/** Pull to refresh on Mine: both grids' first pages again. */
fun pullToRefresh(scope: CoroutineScope, aiService: AiService, loading: MutableState<Boolean>) {
    scope.launch {
        setLoading(loading, true)
        aiService.refreshWorks()
        setLoading(loading, false)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoxScope.pullIndicator(loading: MutableState<Boolean>, state: PullToRefreshState) {
    PullToRefreshDefaults.Indicator(state = state, isRefreshing = loading.value, modifier = Modifier.align(Alignment.TopCenter))
}

/** A work's cell: its cover on a placeholder colour from [placeHolders], and its title. */
@Composable
fun drawGridItem(item: StoryItem, placeHolders: List<String>, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Picks a colour by id modulo the list size, at least 1, so an empty list never divides by
    // zero: id 6 with 4 colours takes index 2. A negative index, an empty list or an unparsable
    // entry gives 0xFFEEEEEE.
    val placeholder = placeHolders.getOrNull(item.id % placeHolders.size.coerceAtLeast(1))?.toLongOrNull(16) ?: 0xFFEEEEEE
    Box(
        modifier.aspectRatio(1f).padding(3.dp).clip(RoundedCornerShape(8.dp)).background(Color(placeholder))
            .clickableItem(onClick = onClick),
    ) {
        // The cover is drawn first, so the title text sits on top of it.
        ProductImage(imageUrl(item.cover), Modifier.fillMaxSize(), item.title, ContentScale.Crop)
        Text(
            item.title, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, color = Color.Black,
            modifier = Modifier.align(Alignment.BottomStart).padding(4.dp),
        )
    }
}

/** A work's image address: a path is under the backend's address. */
fun imageUrl(path: String): String =
    if (path.startsWith("http://") || path.startsWith("https://")) path else baseUrl.trimEnd('/') + "/" + path.trimStart('/')

/** An image loaded from [url]; nothing is drawn until it has loaded, or when it fails. */
@Composable
fun ProductImage(url: String, modifier: Modifier, contentDescription: String?, contentScale: ContentScale) {
    // Keyed on url, so a new address starts a new load, and leaving composition cancels the one
    // running.
    val image by produceState<ImageBitmap?>(null, url) { value = loadImage(url) }
    // While no image has loaded, an empty Box with the same modifier holds the cell's space.
    image?.let { Image(it, contentDescription, modifier, contentScale = contentScale) } ?: Box(modifier)
}

/**
 * The network and decode work runs on Dispatchers.IO, off the main thread.
 */
private suspend fun loadImage(url: String): ImageBitmap? = withContext(Dispatchers.IO) {
    runCatching {
        val response = GlobalContext.get().get<HttpClient>().get(url)
        // A non-success status gives null instead of decoding an error body.
        if (!response.status.isSuccess()) return@runCatching null
        val bytes = response.readRawBytes()
        // decodeByteArray returns null for bytes that are not an image, and runCatching turns
        // thrown errors, such as network ones, into null too.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }.getOrNull()
}
