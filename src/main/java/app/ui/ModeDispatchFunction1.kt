/*
 * Selects one of four list or builder callbacks by mode, each casting the single argument to what
 * that mode expects.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListScope
import app.image.ImageDataBuilder
import app.task.KeyedEntry

class ModeDispatchFunction1(
    val values: List<*>,
    val mode: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> { return (values[arg as Int] as KeyedEntry).key }
            // Registers values.size items without keys, passing IndexAccessor in the contentType
            // slot; each item draws a PointItem.
            1 -> { val scope = arg as LazyListScope; val content = ItemOrScreenContent(values, 0); scope.items(values.size, null, IndexAccessor(values, 3)) { index -> content(this, index) }; return Unit }
            // Group 1 is one-based, so a match of "3" returns values[2]; zero or non-digits throw.
            2 -> { val match = arg as MatchResult; val id = match.groupValues[1].toInt() - 1; return values[id] as CharSequence }
            else -> { val builder = arg as ImageDataBuilder; @Suppress("UNCHECKED_CAST") for (tag in values as List<String>) { val list = builder.transformations ?: ArrayList(); list.add(tag); builder.transformations = list }; return Unit }
        }
    }
}
