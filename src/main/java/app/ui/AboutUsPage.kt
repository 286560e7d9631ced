/*
 * Builds the About Us screen as a white full-screen column holding a navigation bar, a
 * logo-and-version block and a tappable footer. Navigation requests go out through the event
 * callback read from LocalAppEvent: BACK comes from the bar and TERM_SERVICE from the footer.
 * FiveClickView counts taps on the logo block, and five quick taps flip a saved flag. That flag
 * shows or hides a selectable panel of device identifiers above the footer.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import appinfo.appVersion
import modifiers.noRippleClickable
import device.DeviceIds
import device.Digests
import encoding.HexEncoding
import event.LocalAppEvent
import identity.AndroidIdHolder
import io.ktor.utils.io.core.toByteArray
import resources.Drawables
import resources.Strings
import app.system.SystemBarsStyle
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun AboutUsPage() {
    SystemBarsStyle(true)
    val event = LocalAppEvent.current
    // rememberSaveable keeps the panel's visibility across recreation such as a rotation, and the
    // panel starts hidden.
    var isDebug by rememberSaveable {
        mutableStateOf(false)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        NavBar(
            title = Strings.aboutUsTitle.value,
            icon = Drawables.backIcon,
            onBack = { event(AppEvents.BACK) },
            modifier = Modifier.statusBarsPadding()
        )
        // Each completed five-tap burst toggles the flag, so a second burst hides the panel again.
        FiveClickView(
            onFiveClick = { isDebug = !isDebug }
        ) {
            AboutUsContentView(modifier = Modifier)
        }
        // The weighted spacer takes all leftover height, which pins the footer, and the debug
        // panel when it is shown, to the bottom of the screen.
        Spacer(modifier = Modifier.weight(1f))
        if (isDebug) {
            SelectionContainer(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                // For idfamd5 the stored digest is used when it is non-empty; otherwise the hex
                // MD5 of idfa's bytes is computed again on every recomposition.
                Text(
                    "guid:${DeviceIds.guid}\n" +
                            "androidid:${AndroidIdHolder.androidId}\n" +
                            "oaid:${DeviceIds.oaid}\n" +
                            "oaidmd5:${DeviceIds.oaidMd5}\n" +
                            "idfa:${DeviceIds.idfa}\n" +
                            "idfamd5:${DeviceIds.idfaMd5.ifEmpty { HexEncoding.encode(Digests.md5(DeviceIds.idfa.toByteArray())) }}\n" +
                            "imei:${DeviceIds.imei}\n" +
                            "imeimd5:${DeviceIds.imeiMd5}"
                )
            }
        }
        AboutUsBottomView(
            onClick = { event(AppEvents.TERM_SERVICE) },
            modifier = Modifier.navigationBarsPadding()
        )
    }
}

/**
 * Wraps content in a ripple-free clickable box and calls onFiveClick when five taps land within
 * 1200 ms of the first one. The count and start time are remembered, so they survive recomposition
 * but reset if the view leaves the composition.
 */
@Composable
fun FiveClickView(onFiveClick: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    val clickCount = remember { mutableStateOf(0) } // 点击次数
    val startTime = remember { mutableStateOf(0L) } // 开始点击的时间戳

    Box(
        modifier = Modifier.noRippleClickable(onClick = remember(onFiveClick) {
            me@{
                val currentTime = System.currentTimeMillis()
                if (clickCount.value == 0){
                    // 第一次点击，记录时间戳
                    startTime.value = currentTime
                } else {
                    // The late tap returns before the increment, so it is not counted: taps at 0,
                    // 400, 800 and 1000 ms followed by one at 1300 ms clear the count, and the
                    // next tap opens a new window.
                    if (currentTime - startTime.value > 1200) { // 超过1.2秒，重新开始计数
                        clickCount.value = 0
                        startTime.value = 0
                        return@me
                    }
                }
                // On a first tap the start time has just been stored, so the count becomes 1 here.
                clickCount.value += 1

                // The callback fires on the fifth tap within 1200 ms of the first.
                if (clickCount.value == 5) { // 达到要求的点击次数
                    onFiveClick()
                    clickCount.value = 0 // 重新开始计数
                    startTime.value = 0
                }
            }
        })
    ) {
        content()
    }
}

@Composable
fun AboutUsBottomView(onClick: () -> Unit, modifier: Modifier) {
    // The whole footer column is a single ripple-free click target, so tapping either line of text
    // raises onClick.
    Column(
        modifier = modifier.fillMaxWidth().padding(bottom = 24.dp)
            .noRippleClickable(onClick = { onClick() }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = stringResource(Strings.aboutUsFooterCaption.value), color = Color.Gray, fontSize = 13.sp)
        Text(text = stringResource(Strings.aboutUsFooterText.value), color = Color.Black, fontSize = 13.sp)
    }
}

@Composable
fun AboutUsContentView(modifier: Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(Drawables.appLogo.value), contentDescription = null, modifier = Modifier.size(62.dp))
        Spacer(modifier = Modifier.height(24.dp))
        // The version text is the label resource followed directly by appVersion(), with no
        // separator added between them.
        Text(stringResource(Strings.aboutUsVersionLabel.value) + appVersion(), color = Color.Black, fontSize = 13.sp)
    }
}
