package modifiers

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** A click without the ripple (the app's one click modifier). */
fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, enabled = enabled, onClick = onClick)
