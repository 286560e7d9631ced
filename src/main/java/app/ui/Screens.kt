/*
 * Holds four screens reached from the Mine area. MainScreen starts the page load once and draws
 * the Mine page. PointsPage shows the balance and one of three record lists; it loads when the tab
 * changes and again when the list is scrolled to its end. WorkDetailPage finds the list of works
 * the tapped item belongs to and pages through them. ImagePreviewPage shows one image full screen.
 * The screens take their view models from Koin.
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.detail.LocalProductDetail
import app.model.MaterialItem
import app.model.StoryItem
import app.model.toPage
import app.modifier.clickableItem
import app.points.AiService
import app.points.BannerHolder
import app.points.ProductCallbacks
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import resources.Res
import resources.earn_records
import resources.no_records
import resources.points_title
import resources.sign_records
import resources.spend_records

/** Main: the Mine page, with its grid placeholders loaded. */
@Composable
fun MainScreen() {
    val bannerHolder = koinViewModel<BannerHolder>()
    // Keyed on Unit, so the load runs once when the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) { PageLoadSuspendLambda(0, bannerHolder).invokeSuspend() }
    drawMinePage()
}

/** Points: the balance and the sign-in, earned and spent records, a page more at the list's end. */
@Composable
fun PointsPage() {
    val aiService = koinViewModel<AiService>()
    val points by aiService.userPoints.collectAsState()
    val type = remember { mutableStateOf(0) }
    val user = aiService.user
    // The tab index picks the flow, 0 sign-in, 1 earned and 2 spent, in the same order as the
    // labels below; changing the tab switches to collecting a different flow.
    val records by listOf(user.signRecordsState, user.earnRecordsState, user.spendRecordsState)[type.value].collectAsState()
    val listState = rememberLazyListState()
    val atEnd by remember {
        // True when the last visible row is the list's last row, e.g. 20 rows with row 19 visible.
        // With no rows, the visible index is null and the total minus one is -1, so an empty list
        // never counts as at the end.
        derivedStateOf { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index == listState.layoutInfo.totalItemsCount - 1 }
    }
    LaunchedEffect(type.value) { aiService.loadRecords(type.value, true) }
    // Runs when atEnd or the tab changes; the next page is asked for only at the end of a
    // non-empty list, so an empty or not yet loaded tab does not trigger paging.
    LaunchedEffect(atEnd, type.value) { if (atEnd && !records.isNullOrEmpty()) aiService.loadRecords(type.value, false) }
    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding().padding(16.dp)) {
        Text(stringResource(Res.string.points_title), fontSize = 16.sp, color = Color.Gray)
        Text(points.points.toString(), fontSize = 32.sp, fontWeight = FontWeight.Bold, color = Color.Black)
        Row(Modifier.padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            listOf(Res.string.sign_records, Res.string.earn_records, Res.string.spend_records).forEachIndexed { i, label ->
                Text(
                    stringResource(label), Modifier.clickableItem { type.value = i },
                    color = if (type.value == i) Color.Black else Color.Gray, fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // A null value, before anything has loaded, is treated as an empty list, which shows the
        // no-records text.
        val list = records.orEmpty()
        if (list.isEmpty()) Text(stringResource(Res.string.no_records), color = Color.Gray, fontSize = 13.sp)
        val rows = ModeDispatchFunction1(list, 1)
        LazyColumn(Modifier.fillMaxSize(), state = listState) { rows(this) }
    }
}

/** Work detail: the works of the grid [item] came from, one a page, starting at [item]. */
@Composable
fun WorkDetailPage(item: Any?) {
    val aiService = koinViewModel<AiService>()
    val bannerHolder = koinViewModel<BannerHolder>()
    val navigator = LocalProductDetail.current
    val scope = rememberCoroutineScope()
    val works = remember(item) {
        // Looks for the tapped item in the collected works first, then in the liked ones, dropping
        // null entries. If neither list contains it, the pager gets just the item when it is a
        // StoryItem, else an empty list.
        listOf(aiService.collectionLoaded.value, aiService.likeLoaded.value).map { it.storyItems.filterNotNull() }
            .firstOrNull { item in it } ?: listOfNotNull(item as? StoryItem)
    }
    // indexOf gives -1 when the item is not in the list, e.g. a non-StoryItem with no works;
    // coerceAtLeast turns that into page 0.
    val pagerState = rememberPagerState(initialPage = works.indexOf(item).coerceAtLeast(0)) { works.size }
    // Remembered on works, so the conversion runs again only when a different item yields a new
    // list.
    val pages = remember(works) { works.map { it.toPage() } }
    // Any change a page reports reloads the works on this screen's scope.
    val callbacks = remember { ProductCallbacks { scope.launch { aiService.refreshWorks() } } }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        ProductDetailPagerContent(
            pagerState, pages, aiService, "mine", scope, navigator, bannerHolder, aiService, callbacks,
            remember { mutableStateOf(false) }, remember { mutableStateOf("") }, remember { mutableStateOf(MaterialItem()) },
            remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
        )
    }
}

/** A work's image full screen; a tap goes back. */
@Composable
fun ImagePreviewPage(url: String) {
    val navigator = LocalProductDetail.current
    // The tap target is the whole black box, not just the image, so a tap anywhere returns.
    Box(Modifier.fillMaxSize().background(Color.Black).clickableItem { navigator.back() }, contentAlignment = Alignment.Center) {
        ProductImage(url, Modifier.fillMaxWidth(), null, ContentScale.FillWidth)
    }
}
