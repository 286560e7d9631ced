/*
 * Builds the phone-verification form for account cancellation: a read-only phone row with a
 * send-code link or a resend countdown, a code field, a confirm button and a loading overlay. The
 * caller owns all state, passing it in as MutableState values; this function only reads them,
 * except that it writes typed input into vcode. Taps hand those same states, along with scope and
 * viewModel, to PhoneCancellationActions.sendVcode or cancelAccount. Whatever those actions write
 * to loadingState or countdown is reflected here on the next recomposition, since the reads below
 * subscribe to them.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import modifiers.noRippleClickable
import navigation.Navigator
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.confirm
import resources.ic_phone
import resources.ic_verification_code
import resources.paste_verification_code
import resources.resend_countdown
import resources.send_verification_code
import viewmodel.CancellationViewModel

/**
 * Because countdown, loadingState and vcode are hoisted MutableState values, the caller must
 * remember them across recompositions. Otherwise typed code, loading and countdown would reset
 * each time this recomposes.
 */
@Composable
fun PhoneCancellationContent(
    modifier: Modifier,
    scope: CoroutineScope,
    viewModel: CancellationViewModel,
    navigator: Navigator,
    phone: String,
    countdownVisible: Boolean,
    countdown: MutableState<Int>,
    loadingState: MutableState<Boolean>,
    vcode: MutableState<String>
) {
    // Box children are drawn in order, so the loading overlay declared after the Column is drawn
    // above the whole form.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top
        ) {
            // Phone number input
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 108.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // The phone field in this row is disabled and its onValueChange ignores input, so
                // it only displays the phone parameter. Example: "12345678901" has 11 characters,
                // and replaceRange(3, 7) replaces indices 3 to 6, giving "123xxxx8901". A
                // 10-character value is shown unchanged.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painter = painterResource(Res.drawable.ic_phone),
                        contentDescription = "",
                        modifier = Modifier.size(24.dp)
                    )
                    // 11-digit numbers are shown with the middle four digits masked
                    BasicTextField(
                        value = if (phone.length == 11) phone.replaceRange(3, 7, "xxxx") else phone,
                        onValueChange = {  },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 18.dp),
                        textStyle = TextStyle(
                            color = Color(0xFF616161),
                            fontSize = 18.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        cursorBrush = SolidColor(Color(0xFFFFD236)),
                        enabled = false
                    )

                    // The countdownVisible flag is passed separately from countdown, so the caller
                    // decides when to switch between the countdown and the send link. Reading
                    // countdown.value inside the string resource makes this Text recompose
                    // whenever the value changes.
                    if (countdownVisible) {
                        Text(
                            text = stringResource(Res.string.resend_countdown, countdown.value),
                            modifier = Modifier.padding(end = 18.dp),
                            fontSize = 16.sp,
                            color = Color(0xFF616161)
                        )

                    } else {
                        // The send link is only composed while countdownVisible is false, so it
                        // cannot be tapped while the countdown text is shown.
                        Text(
                            modifier = Modifier
                                .padding(end = 18.dp)
                                .noRippleClickable {
                                    // The action receives the same loadingState and countdown
                                    // instances this screen reads, so any changes it makes to them
                                    // appear here without further wiring.
                                    PhoneCancellationActions.sendVcode(
                                        scope,
                                        viewModel,
                                        phone,
                                        loadingState,
                                        countdown
                                    )
                                },
                            fontSize = 16.sp,
                            color = Color(0xFFFFD236),
                            text = stringResource(Res.string.send_verification_code)
                        )
                    }


                }
                // The divider sits below the phone row, inside the same padded column, so it spans
                // the row's width.
                HorizontalDivider(
                    modifier = Modifier.padding(top = 8.dp),
                    thickness = 2.dp,
                    color = Color(0xFFFFD236)
                )
            }

            // Verification code input
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 12.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // The code row mirrors the phone row's layout, but its field is editable.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painter = painterResource(Res.drawable.ic_verification_code),
                        contentDescription = "",
                        modifier = Modifier.size(24.dp)
                    )
                    // Every edit is written straight into vcode with no length or character
                    // filtering, so pasted text of any length or content is accepted.
                    // NumberPassword only selects the keyboard type. No visualTransformation is
                    // given, so the characters are shown as typed.
                    BasicTextField(
                        value = vcode.value,
                        onValueChange = {
                            vcode.value = it
                        },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 18.dp),
                        textStyle = TextStyle(
                            color = Color(0xFF616161),
                            fontSize = 18.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                        cursorBrush = SolidColor(Color(0xFFFFD236)),
                        decorationBox = { innerTextField ->
                            Box {
                                // The hint is drawn only while vcode is empty. Because it shares
                                // the Box with the inner field, it appears behind the cursor
                                // rather than beside it.
                                if (vcode.value.isEmpty()) {
                                    Text(
                                        text = stringResource(Res.string.paste_verification_code),
                                        color = Color(0xFF999999),
                                        fontSize = 18.sp
                                    )
                                }
                                // The decorationBox must invoke innerTextField, or the field would
                                // render no editable text at all.
                                innerTextField()
                            }
                        }
                    )
                }
                HorizontalDivider(
                    modifier = Modifier.padding(top = 8.dp),
                    thickness = 2.dp,
                    color = Color(0xFFFFD236)
                )
            }


            // The button is enabled only at exactly six characters. For example, "12345" or
            // "1234567" leave it grey, while "123456" enables it. Since the field does not filter
            // input, six non-digit characters also enable it. On tap, cancelAccount gets vcode and
            // navigator along with the shared loading state.
            Button(
                onClick = {
                    PhoneCancellationActions.cancelAccount(
                        scope,
                        viewModel,
                        loadingState,
                        vcode,
                        navigator
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 90.dp)
                    .padding(top = 68.dp)
                    .height(42.dp),
                enabled = vcode.value.length == 6,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFFD236),
                    contentColor = Color.Black,
                    disabledContainerColor = Color(0xFF8B8B8B),
                    disabledContentColor = Color.Black
                )
            ) {
                // The label font size is fixed here, independent of the button's 42dp height.
                Text(
                    text = stringResource(Res.string.confirm),
                    modifier = Modifier.wrapContentHeight(),
                    fontSize = 16.sp
                )
            }
        }
        // Full-screen overlay that swallows clicks while loading
        if (loadingState.value) {
            // A click handler with an empty body still consumes taps. Because this Box fills the
            // screen and sits above the form, taps cannot reach the send link, the code field or
            // the button while loadingState is true.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .noRippleClickable { },
                contentAlignment = Alignment.Center
            ) {
                // The spinner is centred by the overlay's contentAlignment, and it disappears as
                // soon as loadingState.value becomes false.
                CircularProgressIndicator(
                    modifier = Modifier.size(50.dp),
                    color = Color(0xFFF7D13D),
                    strokeWidth = 5.dp,
                    strokeCap = StrokeCap.Square
                )
            }
        }
    }
}
