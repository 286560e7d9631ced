/*
 * Holds the crop editor's gesture state. TransformState keeps the crop rect in Compose state, so
 * onRectChange redraws whatever reads it, while the drag under way sits in a plain field that
 * onDragStart sets and that triggers nothing. GestureState pairs a pinch pivot with an image
 * matrix kept in state.
 */
package app.gesture

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Matrix

/** Holds the matrix that maps view positions into the crop rect's space. */
class MappingHolder(val mappingMatrix: State<Matrix>)

/**
 * The crop rect with its handles (0..1 on each axis of the rect) and the drag under way.
 */
class TransformState(
    rect: Rect,
    val handles: List<Offset>,
    val maxDistanceSquared: Float,
    val viewHolder: MappingHolder,
    val dragHolder: MappingHolder = viewHolder,
) {
    var rect by mutableStateOf(rect)
        private set
    var dragEvent: DragEvent? = null

    fun onDragStart(event: DragEvent) {
        dragEvent = event
    }

    fun onRectChange(rect: Rect) {
        this.rect = rect
    }
}

/** The pivot of a pinch and the image transform it changes. */
class GestureState {
    class Pivot {
        var position = Offset.Zero
    }

    class Transform {
        var position = Offset.Zero
        /**
         * Readers recompose only when a new Matrix is assigned, not when this one's values change
         * in place; copied gives a matrix with its own values array to change and assign.
         */
        var matrix by mutableStateOf(Matrix())
    }

    val pivot = Pivot()
    val transform = Transform()
}

fun Matrix.copied(): Matrix = Matrix(values.copyOf())
