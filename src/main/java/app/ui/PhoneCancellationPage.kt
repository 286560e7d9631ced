/*
 * Builds the phone cancellation page: a cropped background image under a column holding the title
 * bar and the cancellation content. The page owns the countdown, the loading flag and the entered
 * code as state. It passes them, with the view model, scope, navigator and the user's phone, down
 * to PhoneCancellationContent, which reads and writes them. The countdown keeps running through a
 * LaunchedEffect keyed on whether it is above zero.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import app.detail.LocalProductDetail
import app.system.SystemBarsStyle
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel
import resources.Res
import resources.backIcon
import resources.cancellationTitle
import resources.pageBackground
import viewmodel.CancellationViewModel

/** Phone cancellation: owns the states [PhoneCancellationContent] takes; the countdown ticks while it is above 0. */
@Composable
fun PhoneCancellationPage() {
    SystemBarsStyle(true)
    val navigator = LocalProductDetail.current
    val viewModel = koinViewModel<CancellationViewModel>()
    // A missing user gives null here, and the phone passed down then becomes an empty string.
    val user = viewModel.userState.collectAsState().value
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the countdown and the typed code across activity recreation; loading
    // uses plain remember and starts again as false.
    val countdown = rememberSaveable { mutableStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val vcode = rememberSaveable { mutableStateOf("") }
    val countdownVisible = countdown.value > 0
    // Keyed on the boolean, not the count, so the job restarts only when the countdown crosses
    // from 0 to above 0 or back, not on every tick.
    LaunchedEffect(countdownVisible) { PersonalRecommendJob(0, countdownVisible, countdown).run() }
    Box(Modifier.fillMaxSize()) {
        Image(painterResource(Res.drawable.pageBackground), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Column(Modifier.fillMaxSize()) {
            // Only the top bar takes the status bar inset and only the content takes the
            // navigation bar inset, so the background image still reaches both screen edges.
            TopBar(Res.string.cancellationTitle, Res.drawable.backIcon, { navigator.back() }, Modifier.statusBarsPadding())
            PhoneCancellationContent(
                Modifier.navigationBarsPadding(), scope, viewModel, navigator, user?.phone.orEmpty(),
                countdownVisible, countdown, loading, vcode,
            )
        }
    }
}
