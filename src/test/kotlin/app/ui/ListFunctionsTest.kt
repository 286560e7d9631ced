/*
 * Checks IndexAccessor and ModeDispatchFunction1 by kind number: index lookups, keys, template
 * arguments and image transformations.
 */
package app.ui

import app.image.ImageDataBuilder
import app.task.KeyedEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ListFunctionsTest {
    @Test fun indexAccessorChecksTheIndexAndGivesNoContentType() {
        val list = listOf("a", "b", "c")
        assertNull(IndexAccessor(list, 0)(2.7)) // truncated to 2
        for (kind in listOf(0, 3)) {
            // Index 3 on a three-item list must throw for kinds 0 and 3; if it does not, error()
            // fails the test.
            try { IndexAccessor(list, kind)(3); error("no bounds check") } catch (_: IndexOutOfBoundsException) {}
        }
    }

    @Test fun keysTemplatesAndTransformations() {
        val tasks = listOf(KeyedEntry("t1"), KeyedEntry("t2"))
        assertEquals("t2", ModeDispatchFunction1(tasks, 0)(1))

        val names = ModeDispatchFunction1(listOf("Ann", "Bo"), 2)
        // Kind 2 turns a "{n}" match into the n-th name counting from 1, so "{2} meets {1}"
        // becomes "Bo meets Ann".
        assertEquals("Bo meets Ann", Regex("\\{(\\d+)\\}").replace("{2} meets {1}") { names(it) as CharSequence })

        val builder = ImageDataBuilder()
        ModeDispatchFunction1(listOf("blur", "crop"), 3)(builder)
        ModeDispatchFunction1(listOf("round"), 3)(builder)
        // Kind 3 appends to the builder's transformations, so two calls accumulate in order.
        assertEquals(listOf("blur", "crop", "round"), builder.transformations)
    }
}
