/*
 * Shows the login dialog and a small icon-and-text helper. The dialog reads and writes its phone,
 * code, error and loading states on AiService, so what is typed lives in the view model, not in
 * the dialog. Field edits and phone focus changes go through three PhoneInputCallback objects. The
 * send link calls LoadingToggle and, when no code error results, starts a countdown that hides the
 * link until it ends. The log in button only calls onLogin.
 */
package app.workflow.tabs

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.modifier.clickableItem
import app.points.AiService
import app.ui.LoadingToggle
import app.ui.PersonalRecommendJob
import app.ui.PhoneCancellationActions
import app.ui.PhoneInputCallback
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import resources.Res
import resources.code_hint
import resources.login
import resources.phone_hint
import resources.resend_countdown
import resources.send_verification_code

/** A text with an icon after it; a tap calls [onClick]. */
@Composable
fun drawIconText(text: String, icon: DrawableResource, onClick: () -> Unit) {
    // The whole row is the tap target, text and icon together; the icon is 12 dp with a 2 dp gap
    // after the text.
    Row(Modifier.clickableItem(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Text(text, color = Color.Black, fontSize = 13.sp)
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.padding(start = 2.dp).size(12.dp))
    }
}

/**
 * The login dialog: phone and code fields (their input rules are [PhoneInputCallback]'s), a send
 * code link that counts down a minute before the next send, and the log in button ([onLogin]).
 * [area] names where it opened; [dismissOnOutside] lets a tap outside close it.
 */
@Composable
fun drawLoginDialog(area: String, dismissOnOutside: Boolean, onDismiss: () -> Unit, onLogin: () -> Unit) {
    val aiService = koinViewModel<AiService>()
    val scope = rememberCoroutineScope()
    // Plain remember means the countdown starts at 0 each time the dialog enters composition, so
    // the send link shows first.
    val countdown = remember { mutableStateOf(0) }
    // The three callbacks are remembered once, so they keep the AiService states from the first
    // composition. The phone field uses one for text edits and another for focus changes, and both
    // write the same phone and phoneError.
    val onPhone = remember { PhoneInputCallback(aiService.phone, aiService.phoneError, 2) }
    val onPhoneFocus = remember { PhoneInputCallback(aiService.phone, aiService.phoneError, 1) }
    val onCode = remember { PhoneInputCallback(aiService.code, aiService.codeError, 3) }
    // dismissOnClickOutside follows the caller's flag; onDismiss still receives the dialog's other
    // dismiss requests, such as back.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(dismissOnClickOutside = dismissOnOutside)) {
        // The test tag is the area name, so each place that opens the dialog can be found by its
        // own tag.
        Box(Modifier.background(Color.White, RoundedCornerShape(16.dp)).padding(20.dp).testTag(area)) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = aiService.phone.value as String,
                    onValueChange = { onPhone(it) },
                    modifier = Modifier.fillMaxWidth().onFocusChanged { onPhoneFocus(it) }.testTag("phone"),
                    label = { Text(stringResource(Res.string.phone_hint)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                )
                (aiService.phoneError.value as String?)?.let { Text(it, color = Color.Red, fontSize = 12.sp) }
                OutlinedTextField(
                    value = aiService.code.value as String,
                    onValueChange = { onCode(it) },
                    modifier = Modifier.fillMaxWidth().testTag("code"),
                    label = { Text(stringResource(Res.string.code_hint)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    trailingIcon = {
                        if (countdown.value > 0) {
                            Text(stringResource(Res.string.resend_countdown, countdown.value), color = Color.Gray, fontSize = 12.sp)
                        } else {
                            Text(
                                stringResource(Res.string.send_verification_code),
                                color = Color(0xFF3D7BF7),
                                fontSize = 12.sp,
                                modifier = Modifier.padding(end = 8.dp).clickableItem(enabled = !aiService.loading.value) {
                                    scope.launch {
                                        // The phone is paired with an empty string, and the call
                                        // runs to its end before the error is checked below.
                                        LoadingToggle(0, aiService, aiService.phone.value as String to "", aiService.loading)
                                        // When the send leaves codeError set, no countdown starts
                                        // and the link stays available for another try.
                                        if (aiService.codeError.value == null) {
                                            countdown.value = PhoneCancellationActions.COUNTDOWN_SECONDS
                                            // The job gets the countdown state it runs down, and
                                            // it runs inside this coroutine on the dialog's scope.
                                            PersonalRecommendJob(0, true, countdown).run()
                                        }
                                    }
                                },
                            )
                        }
                    },
                )
                (aiService.codeError.value as String?)?.let { Text(it, color = Color.Red, fontSize = 12.sp) }
                // The button is disabled during a send and does no field checks of its own.
                Button(onClick = onLogin, enabled = !aiService.loading.value, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(Res.string.login))
                }
            }
            // Drawn after the column in the same Box, so while loading the spinner sits centred on
            // top of the fields.
            if (aiService.loading.value) CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
    }
}
