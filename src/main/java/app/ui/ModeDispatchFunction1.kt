package app.ui

import androidx.compose.foundation.lazy.LazyListScope
import app.image.ImageDataBuilder
import app.task.KeyedEntry

/**
 * mode picks the behaviour; each mode casts values and the argument to its own types, so a
 * mismatch throws ClassCastException.
 */
class ModeDispatchFunction1(
    val values: List<*>,
    val mode: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> { return (values[p1 as Int] as KeyedEntry).key }
            1 -> { val l = p1 as LazyListScope; val content = ItemOrScreenContent(values, 0); l.items(values.size, null, IndexAccessor(values, 3)) { index -> content(this, index) }; return Unit }
            // Group 1 is a one-based index: a match capturing "3" returns values[2]. A non-numeric
            // group throws.
            2 -> { val m = p1 as MatchResult; val id = m.groupValues[1].toInt() - 1; return values[id] as CharSequence }
            else -> { val k = p1 as ImageDataBuilder; @Suppress("UNCHECKED_CAST") for (tag in values as List<String>) { val old = k.transformations; val l = old ?: ArrayList(); l.add(tag); k.transformations = l }; return Unit }
        }
    }
}
