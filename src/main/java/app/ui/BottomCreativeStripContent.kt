/*
 * Draws one horizontal strip with three tappable parts: a rounded points pill, a single-line
 * prompt text and an action icon. The class holds the callbacks, services and state holders that
 * the strip needs, and invoke lays them out inside the caller's column. Each tap leads to its own
 * target: the pill calls onPointsClick, the prompt calls a StripTextHandler, and the icon calls a
 * StripActionHandler that receives the engine, generator, editor, controller, tracker, settings
 * and the solution and creative state holders. promptText is read during composition, so a change
 * to its value redraws the prompt.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.editor.CreativeEditor
import app.editor.ImageGenerator
import app.engine.CreativeEngine
import app.handlers.StripTextHandler
import app.modifier.noRippleClickable
import app.resources.CreativeUiState
import app.resources.painterFor
import app.settings.SettingsManager
import app.tracking.EventTracker

/**
 * Most constructor values are not used for drawing and are passed through to the two click
 * handlers built in invoke; pointsText and promptText are the only values shown as text.
 */
class BottomCreativeStripContent(
    val onPointsClick: () -> Unit,
    val controller: CreativeController,
    val editor: CreativeEditor,
    val onTextAction: () -> Unit,
    val engine: CreativeEngine,
    val tracker: EventTracker,
    val isErrorVisible: State<*>,
    val solutionRequestId: State<*>,
    val solutionResultId: State<*>,
    val solutionErrorText: State<*>,
    val solutionSelectedText: State<*>,
    val generator: ImageGenerator,
    val settingsManager: SettingsManager,
    val actionState: MutableState<*>,
    val pointsText: String,
    val promptText: State<String>,
    val creativeUri: State<*>,
    val creativePath: State<*>,
    val solutionBitmap: MutableState<*>,
) {
    /**
     * The scope argument is not used; the Row below places the strip as a child of whatever column
     * calls this.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The Top alignment here only applies to children without their own alignment; each child
        // below sets align(CenterVertically), so all three parts end up vertically centred.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The outer 5.dp padding comes before the background, so it acts as a margin around
            // the pill. RoundedCornerShape(50) means 50 percent corners, which gives fully round
            // ends. The inner 14 by 9 dp padding then sits inside the grey fill.
            Row(
                modifier = Modifier
                    .padding(5.dp)
                    .background(Color(0xFFF0EFEF), RoundedCornerShape(50))
                    .padding(horizontal = 14.dp, vertical = 9.dp)
                    .align(Alignment.CenterVertically)
                    .noRippleClickable { onPointsClick() },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = pointsText,
                    color = Color(0xFF161617),
                    fontSize = 14.sp,
                    lineHeight = 14.sp,
                )
                // The arrow image is 8.dp high with a 4.dp gap after the points text.
                Image(
                    painter = painterFor(CreativeUiState.pointsArrowIcon.value),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .height(8.dp),
                )
            }
            // weight(1f) gives the prompt the width left over after the pill and the icon are
            // measured. maxLines = 1 with Ellipsis cuts long prompts to one line ending in an
            // ellipsis.
            Text(
                text = promptText.value,
                modifier = Modifier
                    .padding(start = 5.dp, end = 10.dp)
                    .weight(1f)
                    .align(Alignment.CenterVertically)
                    .noRippleClickable(
                        onClick = remember(controller, editor, onTextAction) {
                            // remember keeps the same handler instance across recompositions and
                            // builds a new one only when controller, editor or onTextAction
                            // changes.
                            StripTextHandler(2, controller, editor, onTextAction)
                        },
                    ),
                color = Color(0xFF9E9E9E),
                fontSize = 14.sp,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The icon is a fixed 26.dp square with 10.dp padding on its right.
            Image(
                painter = painterFor(CreativeUiState.actionIcon.value),
                contentDescription = "",
                modifier = Modifier
                    .padding(
                        end = 10.dp,
                    )
                    .size(26.dp)
                    .align(Alignment.CenterVertically)
                    .noRippleClickable(
                        onClick = remember(
                            engine,
                            tracker,
                            isErrorVisible,
                            solutionRequestId,
                            solutionResultId,
                            solutionErrorText,
                            solutionSelectedText,
                            generator,
                            editor,
                            controller,
                            settingsManager,
                            actionState,
                        ) {
                            // This handler is cached by remember under the keys listed above, so
                            // recompositions reuse it until one of those keys changes.
                            StripActionHandler(
                                engine,
                                tracker,
                                generator,
                                editor,
                                controller,
                                creativeUri,
                                creativePath,
                                isErrorVisible,
                                solutionRequestId,
                                solutionResultId,
                                solutionErrorText,
                                solutionSelectedText,
                                settingsManager,
                                solutionBitmap,
                                actionState,
                            )
                        },
                    ),
            )
        }
    }
}
