/*
 * Holds the mutable bookkeeping of the crop gesture and the event recording which handle a drag
 * grabbed; moveHandle's negative coordinates lie outside the 0..1 handle range, so it cannot be
 * mistaken for a real handle.
 */
package app.gesture

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * The pointers of the crop gesture: the pointer input writes pointerCount, startPosition and
 * currentPosition; the transform handler sets the flags and lastPosition.
 */
class DragState {
    var isDragging = false
    var isTransforming = false
    var pointerCount = 0
    var startPosition = Offset.Zero
    var currentPosition = Offset.Zero
    var lastPosition = Offset.Zero
}

/** A drag of handle (or of the whole rect, moveHandle) that started at start on rect. */
data class DragEvent(val rect: Rect, val handle: Offset, val start: Offset)

/** The handle that stands for the whole rect. */
val moveHandle = Offset(-1f, -1f)
