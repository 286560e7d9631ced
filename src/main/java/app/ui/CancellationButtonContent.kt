/*
 * Holds the confirm label as a composable RowScope lambda, the form a Material button's content
 * takes; the text is resolved during composition, so it follows the current locale.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.confirm

/** The account cancellation page's confirm button label. */
object CancellationButtonContent {
    val content: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.confirm), fontSize = 16.sp) }
}
