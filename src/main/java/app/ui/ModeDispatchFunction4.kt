/*
 * Combines two composable item renderers with a four-argument transform-gesture callback, chosen
 * by how it is invoked. The gesture path reads a shared DragState through an ObjectRef and two
 * State values from a StateHolderPair. On the first event it decides between one-pointer rect
 * editing and multi-pointer zoom by setting isDragging or isTransforming. Later events either
 * reshape or move the rect through onRectChange, or post a zoom onto the gesture matrix.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import app.gesture.DragEvent
import app.gesture.DragState
import app.gesture.GestureState
import app.gesture.TransformState
import app.gesture.copied
import app.gesture.moveHandle
import app.state.StateHolderPair
import app.task.KeyedEntry
import kotlin.jvm.internal.Ref

class ModeDispatchFunction4(
    val mode: Int,
    val payload: Any?,
    val extra: Any?
) {
    /** Mode 0: task list item; mode 1: expandable description text. */
    @Composable
    operator fun invoke(scope: Any?, value: Any?) {
        // Any mode other than 0 or 1 renders nothing.
        when (mode) {
            // The handler is remembered on onClick, so one instance is reused while the click
            // callback stays the same.
            0 -> { @Suppress("UNCHECKED_CAST") val values = payload as List<KeyedEntry>; @Suppress("UNCHECKED_CAST") val onClick = extra as (Any?) -> Any?; scope as LazyItemScope; val index = value as Int; val item = values[index]; val handler = remember(onClick) { ActionHandler(onClick, 1) }; UserTaskItem(values, item, handler) }
            // Expanded text has no line limit; collapsed text is capped at the current
            // collapsedLines value and ends in an ellipsis.
            1 -> { val text = payload as String; @Suppress("UNCHECKED_CAST") val collapsedLines = extra as MutableState<Int>; scope as AnimatedContentScope; val isExpanded = value as Boolean; Text(text, color = Color.Black, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = if (isExpanded) Int.MAX_VALUE else collapsedLines.value) }
        }
    }

    /** Transform gesture callback: centroid, pan, zoom and rotation. */
    operator fun invoke(centroidArg: Any?, panArg: Any?, zoomArg: Any?, rotationArg: Any?) {
        @Suppress("UNCHECKED_CAST")
        val ref = payload as Ref.ObjectRef<DragState>
        val holder = extra as StateHolderPair
        @Suppress("UNCHECKED_CAST")
        val gestureState = holder.first as State<GestureState>
        @Suppress("UNCHECKED_CAST")
        val transformState = holder.second as State<TransformState>
        val centroid = centroidArg as Offset
        panArg as Offset
        val zoom = zoomArg as Float
        rotationArg as Float
        // The ref is shared with the pointer-tracking code, so every read and write here goes
        // through ref.element.
        val drag = ref.element
        // Mode selection happens once per gesture; with zero pointers neither flag is set and the
        // event changes nothing.
        if (!drag.isDragging && !drag.isTransforming) {
            val pointerCount = drag.pointerCount
            if (pointerCount == 1) {
                val transform = transformState.value
                val start = Offset(ref.element.startPosition.x, ref.element.startPosition.y)
                // Maps the touch start through the view holder's matrix so it can be compared with
                // rect coordinates.
                val mapped = transform.viewHolder.mappingMatrix.value.map(start)
                val rect = transform.rect
                val maxDistanceSquared = transform.maxDistanceSquared
                // Handles are relative to the rect, 0..1 on each axis
                val handle = transform.handles.firstOrNull { relative ->
                    val x = (rect.right - rect.left) * relative.x + rect.left
                    // Example: a rect from 10 to 110 wide with relative x 0.5 puts the handle at x
                    // 60.
                    val y = (rect.bottom - rect.top) * relative.y + rect.top
                    (Offset(x, y) - mapped).getDistanceSquared() <= maxDistanceSquared
                }
                // A touch near no handle but inside the rect moves the whole rect; outside it, no
                // drag event is started.
                val target = handle ?: if (rect.contains(mapped)) moveHandle else null
                if (target != null) {
                    transform.onDragStart(DragEvent(rect, target, mapped))
                }
                val state = ref.element
                state.lastPosition = state.startPosition
                // Setting isDragging here means the drag branch below also runs in this same call.
                state.isDragging = true
            } else if (pointerCount > 1) {
                val gesture = gestureState.value
                // The pivot is fixed at the centroid where the multi-pointer gesture began.
                gesture.pivot.position = Offset(centroid.x, centroid.y)
                ref.element.isTransforming = true
            }
        }
        val current = ref.element
        if (current.isDragging) {
            val transform = transformState.value
            val position = Offset(ref.element.currentPosition.x, ref.element.currentPosition.y)
            val event = transform.dragEvent
            // When no drag event exists, for example after a touch outside the rect, the rect
            // stays unchanged.
            if (event != null) {
                val rect = event.rect
                val handle = event.handle
                // The offset is rounded to whole units, so a delta of (3.6, -1.2) becomes (4, -1).
                val moved = (transform.dragHolder.mappingMatrix.value.map(position) - event.start).round()
                val offset = Offset(moved.x.toFloat(), moved.y.toFloat())
                val newRect = if (handle != moveHandle) {
                    var (left, top, right, bottom) = rect
                    // Only edges whose handle coordinate is exactly 0 or 1 move; a handle at (1,
                    // 0.5) shifts only the right edge.
                    if (handle.y == 1.0f) {
                        bottom += offset.y
                    } else if (handle.y == 0.0f) {
                        top += offset.y
                    }
                    if (handle.x == 1.0f) {
                        right += offset.x
                    } else if (handle.x == 0.0f) {
                        left += offset.x
                    }
                    // Dragging one edge past the other swaps them so left stays at or below right.
                    if (left > right) {
                        val tmp = right
                        right = left
                        left = tmp
                    }
                    // Order the vertical edges so the smaller one becomes the rect's top
                    if (!(top > bottom)) {
                        val tmp = top
                        top = bottom
                        bottom = tmp
                    }
                    Rect(left, bottom, right, top)
                } else {
                    // The move handle translates the rect without resizing it.
                    rect.translate(offset)
                }
                transform.onRectChange(newRect)
            }
            val state = ref.element
            // Records the position just handled for the next event.
            state.lastPosition = state.currentPosition
        } else if (current.isTransforming && zoom != 1.0f) {
            val gesture = gestureState.value
            val position = Offset(centroid.x, centroid.y)
            val transformHolder = gesture.transform
            // Pan by the centroid movement, then zoom around the centroid
            val zoomMatrix = Matrix()
            zoomMatrix.translate(position.x - transformHolder.position.x, position.y - transformHolder.position.y)
            zoomMatrix.translate(position.x, position.y)
            zoomMatrix.scale(zoom, zoom)
            // The scale lies between the two centroid translations, so the centroid is its fixed
            // point; zoom 2 at (110, 100) leaves that point in place.
            zoomMatrix.translate(-position.x, -position.y)
            // The copy is multiplied and assigned back rather than changing the stored matrix in
            // place.
            val updated = transformHolder.matrix.copied()
            updated *= zoomMatrix
            transformHolder.matrix = updated
            // Storing the centroid makes the next event's pan the change from this position.
            transformHolder.position = position
        }
    }
}
