/*
 * Shows a message and two buttons, all texts from the app's string resources; the dialog keeps no
 * state of its own.
 */
package app.workflow.tabs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.leave
import resources.retry
import resources.splash_prompt

/** The splash's prompt when the start failed: retry or leave; neither back nor a tap outside closes it. */
@Composable
fun SplashPromptDialog(onRetry: () -> Unit, onLeave: () -> Unit, modifier: Modifier?) {
    // The dialog stays on screen for as long as it is composed. The empty dismiss handler ignores
    // every dismiss request, and the buttons only call back, so the caller must stop composing it.
    // A null modifier falls back to the plain Modifier.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = { TextButton(onClick = onRetry) { Text(stringResource(Res.string.retry)) } },
        dismissButton = { TextButton(onClick = onLeave) { Text(stringResource(Res.string.leave)) } },
        text = { Text(stringResource(Res.string.splash_prompt)) },
        modifier = modifier ?: Modifier,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}
