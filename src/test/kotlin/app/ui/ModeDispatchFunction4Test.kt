/*
 * Exercises ModeDispatchFunction4 in three kinds. The first is a task row that passes its entry to
 * a click callback. The second is a text shown at two lines until expanded. The third is a gesture
 * handler that resizes, moves or zooms a transform. Within a test the gesture calls share one drag
 * reference, transform and gesture state, so each drag starts from the rect the previous one left.
 */
package app.ui

import android.app.Application
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import app.gesture.DragState
import app.gesture.GestureState
import app.gesture.MappingHolder
import app.gesture.TransformState
import app.state.StateHolderPair
import app.task.KeyedEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, for the line counts
class ModeDispatchFunction4Test {
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test fun taskRowHandsItsEntryOnAndTextExpands() {
        val tasks = listOf(KeyedEntry("t1"), KeyedEntry("t2"))
        val clicked = mutableListOf<Any?>()
        val text = "word ".repeat(80)
        val expanded = mutableStateOf(false)
        compose.setContent {
            LazyColumn(Modifier.width(200.dp)) {
                items(tasks.size) { ModeDispatchFunction4(0, tasks, { e: Any? -> clicked += e })(this, it) }
                // Kind 1 gets the text and a state holding 2, the collapsed line count;
                // AnimatedContent passes expanded as it.
                item { AnimatedContent(expanded.value) { ModeDispatchFunction4(1, text, mutableStateOf(2))(this, it) } }
            }
        }
        compose.onNodeWithText("t2").performClick()
        assertEquals(listOf(KeyedEntry("t2")), clicked)
        fun lines(): Int {
            val out = mutableListOf<TextLayoutResult>()
            // GetTextLayoutResult fills out with the node's current layout, which gives the
            // rendered line count.
            compose.onNodeWithText(text.trim(), substring = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(out) }
            return out.single().lineCount
        }
        // At 200 dp, eighty words need far more than two lines, so exactly 2 shows the collapsed
        // limit applies.
        assertEquals(2, lines())
        expanded.value = true
        compose.waitForIdle()
        assertTrue(lines() > 2)
    }

    private val drag = Ref.ObjectRef<DragState>()
    private val handles = listOf(Offset(0f, 0f), Offset(1f, 1f), Offset(0.5f, 0f))
    private val transform = TransformState(Rect(0f, 0f, 100f, 100f), handles, 100f, MappingHolder(mutableStateOf(Matrix())))
    private val gesture = GestureState()
    private val onGesture = ModeDispatchFunction4(2, drag, StateHolderPair(mutableStateOf(gesture), mutableStateOf(transform)))

    private fun dragFrom(start: Offset, to: Offset): Rect {
        // Cleared so every call starts with no drag event left from the previous one.
        transform.dragEvent = null
        drag.element = DragState().apply { pointerCount = 1; startPosition = start; currentPosition = to }
        onGesture(to, Offset.Zero, 1f, 0f)
        return transform.rect
    }

    @Test fun handlesDragEdgesSwapPastTheOppositeEdgeAndInsideMoves() {
        // (101,99) is near the bottom-right corner; moving to (121,129) shifts right by 20 and
        // bottom by 30, giving 0,0,120,130.
        assertEquals(Rect(0f, 0f, 120f, 130f), dragFrom(Offset(101f, 99f), Offset(121f, 129f))) // corner: two edges
        // (60,1) is near the top edge only, so top moves by -20 and the sides stay.
        assertEquals(Rect(0f, -20f, 120f, 130f), dragFrom(Offset(60f, 1f), Offset(80f, -19f))) // mid-top: top only
        // The top-left corner (0,-20) dragged to (250,240) passes the opposite edges, so
        // left/right become 120,250 and top/bottom 130,240 after swapping.
        assertEquals(Rect(120f, 130f, 250f, 240f), dragFrom(Offset(0f, -20f), Offset(250f, 240f))) // past: swapped
        // (200,200) lies inside 120..250 by 130..240, so the whole rect moves by (10,-5).
        assertEquals(Rect(130f, 125f, 260f, 235f), dragFrom(Offset(200f, 200f), Offset(210f, 195f))) // inside: moves
        // (500,500) is outside and near no edge, so the rect stays; the drag state still reports
        // isDragging afterwards.
        assertEquals(Rect(130f, 125f, 260f, 235f), dragFrom(Offset(500f, 500f), Offset(0f, 0f))) // outside: nothing
        assertTrue(drag.element.isDragging)
    }

    @Test fun pinchZoomsAboutTheCentroid() {
        val c = Offset(40f, 30f)
        gesture.transform.position = c
        drag.element = DragState().apply { pointerCount = 2 }
        // Zoom 2 with two pointers scales about c, so c stays fixed and c+(1,2) maps to c+(2,4),
        // that is (42,34).
        onGesture(c, Offset.Zero, 2f, 0f)
        assertEquals(c, gesture.pivot.position)
        val m = gesture.transform.matrix
        assertEquals(c, m.map(c))
        assertEquals(Offset(42f, 34f), m.map(c + Offset(1f, 2f)))
        // Zoom 1 means no scaling, so the position and matrix stay as the first call left them.
        onGesture(c + Offset(5f, 0f), Offset.Zero, 1f, 0f) // no zoom: the transform stays
        assertEquals(c, gesture.transform.position)
        assertEquals(m, gesture.transform.matrix)
    }
}
