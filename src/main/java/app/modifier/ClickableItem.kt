package app.modifier

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** A click without a ripple. */
fun Modifier.clickableItem(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, enabled = enabled, onClick = onClick)
