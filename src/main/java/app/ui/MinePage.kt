/*
 * Builds a profile screen in Compose. It has a title bar with a sign-in hint, a points count and a
 * settings icon, then an avatar row that invites login or shows a masked phone, then a two-tab
 * pager of works and liked grids. drawMinePage gets AiService and BannerHolder through Koin, turns
 * the userInfo flow into a hasLogin flag, and passes that flag and click callbacks down. Each tab
 * page collects its own flow from AiService and asks for page 1 when it enters composition. It
 * asks for more whenever the last grid item comes into view or its loading flag changes. A login
 * dialog is drawn over the page while showLogin is set and no user is present.
 */
package app.ui

import android.content.res.Resources
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.detail.LocalProductDetail
import app.detail.ProductDetailState
import app.model.UserInfo
import app.modifier.clickableItem
import app.points.AiService
import app.points.BannerHolder
import app.resources.CreativeIcons
import app.resources.CreativeStrings
import app.resources.CreativeUiState
import app.workflow.tabs.drawIconText
import app.workflow.tabs.drawLoginDialog
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Draws the avatar, then either the connect prompt or the user's phone. The row is clickable only
 * while userInfo is null, so tapping it once logged in does nothing. The text reads the userInfo
 * parameter, while the avatar reads the phone from the service's own userInfo flow.
 */
@Composable
fun drawLoginConnect(
    userInfo: UserInfo?,
    onLogin: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Koin resolves this from the current ViewModel store owner, the same lookup drawMinePage
    // makes.
    val aiService = koinViewModel<AiService>()
    // A null user gives an empty phone string, but the phone is only shown in the hasUser branch
    // below.
    val phone = userInfo?.phone ?: ""
    val hasUser = userInfo != null

    // This reads the flow's current value directly rather than the parameter; an empty result
    // selects the default avatar.
    val savedPhone = aiService.userInfo.value?.phone ?: ""
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp, vertical = 15.dp)
            .clickableItem( enabled = !hasUser) {
                onLogin()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 头像按手机号最后一位数字选择
        val avatar = if(savedPhone.isNotEmpty()) {
            // Only the last character is parsed. For example, a phone ending in '7' gives 7 and
            // numberIcon7, while a trailing non-digit gives null and falls back to defaultAvatar.
            savedPhone.last().toString().toIntOrNull()?.let {
                when (it % 10) {
                    0 -> CreativeIcons.numberIcon0.value
                    1 -> CreativeIcons.numberIcon1.value
                    2 -> CreativeIcons.numberIcon2.value
                    3 -> CreativeIcons.numberIcon3.value
                    4 -> CreativeIcons.numberIcon4.value
                    5 -> CreativeIcons.numberIcon5.value
                    6 -> CreativeIcons.numberIcon6.value
                    7 -> CreativeIcons.numberIcon7.value
                    8 -> CreativeIcons.numberIcon8.value
                    9 -> CreativeIcons.numberIcon9.value
                    else -> CreativeIcons.numberIcon0.value
                }
            } ?: CreativeUiState.defaultAvatar.value
        }
        else{
            CreativeUiState.defaultAvatar.value
        }
        // The avatar is clipped to a circle at 54dp, whichever drawable was chosen above.
        Image(
            painter = painterResource(avatar),
            contentDescription = "",
            modifier = Modifier
                .size(54.dp)
                .clip(CircleShape)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With no user, two fixed connect strings are shown instead of any phone text.
            if(!hasUser) {
                Text(
                    text = stringResource(CreativeStrings.connectTitle.value),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(CreativeStrings.connectSubtitle.value),
                    color = Color.Black,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
            else{
                // 11 位手机号中间四位打码
                val displayPhone = if (phone.length == 11) {
                    // replaceRange(3, 7) replaces indices 3 to 6. For example, "13812345678"
                    // becomes "138xxxx5678". Any other length is shown unmasked.
                    phone.replaceRange(3, 7, "xxxx")
                } else {
                    phone
                }

                Text(
                    text = displayPhone,
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Root of the profile screen. signedToday and showLogin use rememberSaveable, so they survive
 * configuration changes. The pager pages and the login dialog both depend on hasLogin computed
 * here.
 */
@Composable
fun drawMinePage() {
    val productDetail = LocalProductDetail.current
    val bannerHolder = koinViewModel<BannerHolder>()
    val aiService = koinViewModel<AiService>()
    val userInfoState = aiService.userInfo.collectAsState()
    // derivedStateOf means readers recompose only when the user flips between null and non-null,
    // not on every change inside UserInfo.
    val hasLogin by remember { derivedStateOf { userInfoState.value != null } }
    // The holder itself, not its value, is handed to queryPoints and logout, so the service can
    // write the signed-in-today flag that the title bar reads.
    val signedToday = rememberSaveable { mutableStateOf(false) }
    // Points come from a separate flow; only the points field is passed to the title bar.
    val pointState = aiService.userPoints.collectAsState()
    val showLogin = rememberSaveable { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val items = bannerHolder.items
    // This runs on first composition with the initial flag, then again each time login state
    // flips. Each restart cancels the previous query coroutine.
    LaunchedEffect(hasLogin) {
        aiService.queryPoints(hasLogin, signedToday)
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The background is drawn first so the column and dialog sit on top of it; FillWidth
        // scales it to the screen width.
        Image(
            painter = painterResource(CreativeUiState.background()),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.FillWidth
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Callbacks are positional. onClickBack calls logout, onClickSetting opens the product
            // detail, and onClickPoint opens the points view. drawTitleView only shows the logout
            // hint while hasLogin is true.
            drawTitleView(
                CreativeIcons.appLogo.value,
                CreativeUiState.pointsIcon.value,
                signedToday.value,
                hasLogin,
                pointState.value.points,
               {
                   aiService.logout(signedToday)
               },
                {
                   productDetail.open()
                },
                {
                   productDetail.openPoints()
                },
                modifier = Modifier
                    .statusBarsPadding()
            )
            // This is the collected value, so the row recomposes when the user changes.
            val userInfo = userInfoState.value
            // The callback only raises the dialog when logged out; drawLoginConnect also disables
            // the click once a user exists.
            drawLoginConnect (userInfo, {
                if (!hasLogin) {
                    showLogin.value = true
                }
            }, modifier = Modifier)

            // The label order must match the order of pageFun, because drawTabPager shows
            // contentFun[page] under tabs[page].
            val worksTab = stringResource(CreativeStrings.workTabLabel.value)
            val likesTab = stringResource(CreativeStrings.likeTabLabel.value)
            val tabs = listOf(worksTab, likesTab)
            // The page lambdas are rebuilt on every recomposition, so each one captures the
            // current hasLogin and items.
            val pageFun = mutableListOf<@Composable () -> Unit>()

            pageFun.apply {
                add {
                    // hasLogin is passed positionally as the fourth argument, after the named
                    // ones.
                    drawTabCollectionPage(
                        aiService = aiService,
                        placeHolders = items,
                        productDetail = productDetail,
                        hasLogin,
                        modifier = Modifier
                    )
                }
                add {
                    drawTabLikePage(
                        aiService = aiService,
                        placeHolders = items,
                        productDetail = productDetail,
                        hasLogin,
                        modifier = Modifier
                    )
                }
            }

            // weight(1f) gives the pager all column height left below the title bar and login row.
            drawTabPager(
                tabs,
                pageFun,
                modifier = Modifier.fillMaxWidth().weight(1f)
            )
        }
        // The dialog is placed last in the Box so it draws above the page. Dismiss clears
        // showLogin. Confirm launches login in this composable's scope, which is cancelled if the
        // page leaves composition. The dialog disappears once hasLogin becomes true, even though
        // showLogin itself is not cleared here.
        if(!hasLogin && showLogin.value) {
            drawLoginDialog(
                "login_mine_area",
                true,
                {
                    showLogin.value = false
                },
                {
                    coroutineScope.launch {
                        aiService.login(productDetail)
                    }
                }
            )
        }
    }
}

/**
 * A tab strip and a pager driven by one PagerState. pageCount is tabs.size and page n calls
 * contentFun[n], so contentFun needs at least as many entries as tabs.
 */
@Composable
fun drawTabPager(tabs: List<String>, contentFun: List<@Composable () -> Unit>, modifier: Modifier = Modifier) {
    // Resources.getSystem() gives the whole display's width in dp. Each tab is a third of it, so a
    // 360dp screen gives 120dp tabs. With more than three tabs the row overflows and the
    // horizontal scroll lets the user reach the rest.
    val screenWidth = Resources.getSystem().configuration.screenWidthDp
    val itemWidth = screenWidth.dp / 3
    // The page count is read through a lambda, so a new tabs list changes the count without
    // recreating the state.
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { tabs.size })
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Both colors animate whenever currentPage changes, whether from a tab tap or a swipe.
            tabs.forEachIndexed { index, title ->
                val textColor = animateColorAsState(
                    targetValue = if (pagerState.currentPage == index) Color.Black else Color.Gray,
                    label = "selectedTextColor"
                ).value
                // The unselected indicator is transparent but keeps its size, so labels do not
                // shift when the selection moves.
                val indicatorColor = animateColorAsState(
                    targetValue = if (pagerState.currentPage == index) Color(0xFFF7D13D) else Color.Transparent,
                    label = "indicatorColor"
                ).value
                Column(
                    modifier = Modifier
                        .width(itemWidth)
                        .clickableItem {
                            // animateScrollToPage suspends, so it runs in the remembered scope
                            // rather than in the click handler itself.
                            coroutineScope.launch {
                                pagerState.animateScrollToPage(index)
                            }
                        },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = title,
                        color = textColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                    // Modifier order matters here. The vertical padding sits outside the 4dp
                    // height, giving a 4dp bar with 4dp above and below it, and clip comes before
                    // the last background so only the bar is rounded.
                    Box(
                        modifier = Modifier
                            .background(Color.Transparent)
                            .padding(vertical = 4.dp)
                            .width(24.dp)
                            .height(4.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(indicatorColor)
                    )
                }
            }
        }
        // Providing null for the overscroll factory turns off overscroll effects for the pager and
        // for everything composed inside it, including the grids in each page.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            // Pages are created lazily by index, so a page that is off screen can be disposed
            // along with its remembered state.
            HorizontalPager(state = pagerState) { page ->
                contentFun[page]()
            }
        }
    }
}

/**
 * A 24dp bar split into three parts aligned inside one Box: a start hint, a centered logo and an
 * end group. The hint and the points count appear only when hasLogin is true, while the endRes
 * icon is always shown.
 */
@Composable
fun drawTitleView(
    centerRes: DrawableResource,
    endRes: DrawableResource,
    signedToday: Boolean,
    hasLogin: Boolean,
    count: Int,
    onClickBack: () -> Unit,
    onClickSetting: () -> Unit,
    onClickPoint: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if(hasLogin) {
                // signedToday selects the hint text.
                val hint = if(signedToday) {
                    // A true flag shows loggedInHint and a false flag shows loggedOutHint; both
                    // cases only occur while logged in.
                    stringResource(CreativeStrings.loggedInHint.value)
                }
                else {
                    stringResource(CreativeStrings.loggedOutHint.value)
                }
                // Tapping the hint calls onClickBack, which drawMinePage wires to logout.
                drawIconText(hint, CreativeUiState.pointsEnd.value, onClickBack)
            }
        }

        // The logo is centered on the whole bar, not between the side groups, so long hints can
        // overlap it.
        Image(
            painter = painterResource(centerRes),
            contentDescription = null,
            modifier = Modifier
                .height(14.dp)
                .align(Alignment.Center)
        )

        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            if(hasLogin) {
                // The count is shown as its plain decimal string, for example 120 shows "120".
                drawIconText(count.toString(), CreativeUiState.countIcon.value, onClickPoint)
            }

            // The endRes icon is clickable in both login states and triggers onClickSetting.
            Image(
                painter = painterResource(endRes),
                contentDescription = null,
                modifier = Modifier
                    .size(17.dp)
                    .clickableItem {
                        onClickSetting()
                    }
            )
        }
    }
}

/**
 * The works tab. It collects collectionLoaded for its items and userInfo for the header and the
 * empty view. isLoading and isPaged use remember, not rememberSaveable, so they reset whenever the
 * pager disposes and recreates this page.
 */
@Composable
fun drawTabCollectionPage(
    aiService: AiService,
    placeHolders: List<String>,
    productDetail: ProductDetailState,
    hasLogin: Boolean,
    modifier: Modifier = Modifier
) {
    // The user state is collected here again rather than passed in, so grid content follows the
    // live user, while hasLogin only matters on entry.
    val userInfoState = aiService.userInfo.collectAsState()
    val uiState = aiService.collectionLoaded.collectAsState()
    // A holder the service may write. It also drives the refresh spinner and is a key of the
    // paging effect below.
    val isLoading = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val pullState = rememberPullToRefreshState()
    val gridState = rememberLazyGridState()
    val isPaged = remember { mutableStateOf(false) }
    // This is true while the last laid-out item is visible. For example, with the header and nine
    // works there are 10 items, so it is true once index 9 shows. When the empty view is present
    // it is the last item, so the flag is true whenever that view is on screen.
    val gridPaged by remember {
        derivedStateOf {
            val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
            // 有出现在视野范围内的item、其中一个item是最后一个Item
            lastVisibleItem != null && (lastVisibleItem.index == gridState.layoutInfo.totalItemsCount - 1)
        }
    }
    // Keyed on Unit, this runs when the page enters composition and is not restarted when login
    // changes. hasLogin is the caller's login flag at that moment.
    LaunchedEffect(Unit) {
        // The call passes page 1, whether the current list is empty, and the isLoading holder.
        if (hasLogin) {
            aiService.loadCollectionQueryPage(
                pageNum = 1,
                uiState.value.storyItems.isEmpty(),
                isLoading
            )
        }
    }
    // This is keyed on the flag and on the loading state, so it runs once on first composition,
    // on every flip in either direction, and again when a load ends with the end still shown.
    // isLoading is passed as its value at launch, while isPaged is passed as the holder.
    LaunchedEffect(gridPaged, isLoading.value) {
        aiService.loadCollectionQueryPage(
            gridPaged,
            isLoading.value,
            isPaged
        )
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The spinner shows exactly while isLoading is true, whoever sets it, and a pull hands the
        // same holder to pullToRefresh.
        PullToRefreshBox(
            isRefreshing = isLoading.value,
            onRefresh = {
                pullToRefresh(coroutineScope, aiService, isLoading)
            },
            modifier = Modifier.fillMaxSize(),
            state = pullState,
            indicator = {
                pullIndicator(isLoading, pullState)
            },
            content = {
                val items = uiState.value.storyItems
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(
                        top = 0.dp,
                        start = 22.dp,
                        end = 22.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // The 22dp header exists only for a signed-in user; maxLineSpan makes it span
                    // all three columns.
                    if (userInfoState.value != null) {
                        item(span = { GridItemSpan(maxLineSpan) }, key = "header") {
                            Spacer(modifier = Modifier.height(22.dp))
                        }
                    }
                    // A null entry still takes a grid slot but draws nothing, leaving a gap in its
                    // row.
                    itemsIndexed(
                        items = items,
                        span = { _, _ -> GridItemSpan(1) }
                    ) { _, item ->
                        item?.let { work ->
                            drawGridItem(work, placeHolders, modifier = Modifier) {
                                // The tapped work is passed to the detail state, unlike the title
                                // bar's open() with no argument.
                                productDetail.open(work)
                            }
                        }
                    }
                    // The empty view is shown when logged out or when there are no items. Being
                    // the last item, it also makes gridPaged true while visible.
                    if (userInfoState.value == null || items.isEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }, key = "empty") {
                            drawTabWorkEmptyView(
                                modifier = Modifier,
                                hintText = stringResource(CreativeStrings.emptyWorkHint.value)
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * The liked tab follows the same flow as drawTabCollectionPage. It reads likeLoaded, loads through
 * loadLikeQueryPage and shows emptyLikeHint. The same rules apply to hasLogin being read only on
 * entry and to state resetting when the page is recreated.
 */
@Composable
fun drawTabLikePage(
    aiService: AiService,
    placeHolders: List<String>,
    productDetail: ProductDetailState,
    hasLogin: Boolean,
    modifier: Modifier = Modifier
) {
    val userInfoState = aiService.userInfo.collectAsState()
    val uiState = aiService.likeLoaded.collectAsState()
    val isLoading = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val pullState = rememberPullToRefreshState()
    val gridState = rememberLazyGridState()
    val isPaged = remember { mutableStateOf(false) }
    val gridPaged by remember {
        derivedStateOf {
            val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
            // 有出现在视野范围内的item、其中一个item是最后一个Item
            lastVisibleItem != null && (lastVisibleItem.index == gridState.layoutInfo.totalItemsCount - 1)
        }
    }
    // Keyed on Unit, so this only loads page 1 if the user was logged in when the page entered
    // composition.
    LaunchedEffect(Unit) {
        if (hasLogin) {
            aiService.loadLikeQueryPage(
                pageNum = 1,
                uiState.value.storyItems.isEmpty(),
                isLoading
            )
        }
    }
    // This restarts on every change of the end-reached flag or the loading flag, including when a
    // load finishes with the end still visible.
    LaunchedEffect(gridPaged, isLoading.value) {
        aiService.loadLikeQueryPage(
            gridPaged,
            isLoading.value,
            isPaged
        )
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The refresh goes through the same pullToRefresh as the works tab, with this page's own
        // isLoading holder.
        PullToRefreshBox(
            isRefreshing = isLoading.value,
            onRefresh = {
                pullToRefresh(coroutineScope, aiService, isLoading)
            },
            modifier = Modifier.fillMaxSize(),
            state = pullState,
            indicator = {
                pullIndicator(isLoading, pullState)
            },
            content = {
                val items = uiState.value.storyItems
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(
                        top = 0.dp,
                        start = 22.dp,
                        end = 22.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // The header shows only for a signed-in user, as on the works tab.
                    if (userInfoState.value != null) {
                        item(span = { GridItemSpan(maxLineSpan) }, key = "header") {
                            Spacer(modifier = Modifier.height(22.dp))
                        }
                    }
                    itemsIndexed(
                        items = items,
                        span = { _, _ -> GridItemSpan(1) }
                    ) { _, item ->
                        item?.let { work ->
                            drawGridItem(work, placeHolders, modifier = Modifier) {
                                productDetail.open(work)
                            }
                        }
                    }
                    // This condition is the same as on the works tab; only the hint text differs.
                    if (userInfoState.value == null || items.isEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }, key = "empty") {
                            drawTabWorkEmptyView(
                                modifier = Modifier,
                                hintText = stringResource(CreativeStrings.emptyLikeHint.value)
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws an icon with a hint beneath it, used as a full-width grid item by both tab pages.
 */
@Composable
fun drawTabWorkEmptyView(
    hintText: String,
    modifier: Modifier = Modifier
) {
    // Inside a lazy grid item the height is unbounded, so fillMaxSize fills the width and the
    // height wraps the content.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The bottom padding adds 72dp of space below the hint within the item.
        Column(
            modifier = Modifier.align(Alignment.Center).padding(bottom = 72.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 58dp icon is centered across the column's width, which is as wide as the hint
            // text when that text is wider.
            Image(
                painter = painterResource(CreativeUiState.emptyIcon.value),
                contentDescription = null,
                modifier = Modifier
                    .size(58.dp)
                    .align(Alignment.CenterHorizontally),
                contentScale = ContentScale.FillWidth
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = hintText,
                color = Color.Black,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
