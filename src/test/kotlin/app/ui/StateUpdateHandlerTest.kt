/*
 * Checks StateUpdateHandler, which takes a callback, a state holder and a kind index and returns a
 * function that updates the state and passes its input on. Kind 0 stores a SelectedOption as it
 * is. Kind 1 stores only the focus flag. Kind 2 caps the prompt text. Each test therefore reads
 * both the state and the callback's list.
 */
package app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.model.SelectedOption
import org.junit.Assert.assertEquals
import org.junit.Test

class StateUpdateHandlerTest {
    /**
     * Shared target state, typed Any? because each kind stores a different type.
     */
    private val state = mutableStateOf<Any?>(null)
    /**
     * Everything the callback received, in order.
     */
    private val set = mutableListOf<Any?>()

    @Test fun optionAndFocusAreStoredThenPassedOn() {
        val option = SelectedOption()
        StateUpdateHandler({ set += it }, state, 0)(option)
        assertEquals(option, state.value)
        val focus = object : FocusState { override val isFocused = true; override val hasFocus = true; override val isCaptured = false }
        StateUpdateHandler({ set += it }, state, 1)(focus)
        assertEquals(true, state.value)
        assertEquals(listOf(option, focus), set)
    }

    @Test fun promptIsCappedAt1000CharactersKeepingTheSelection() {
        val handler = StateUpdateHandler({ set += it }, state, 2)
        // 1005 characters are cut to 1000 while the selection 3..7 survives. The callback gets the
        // cut text as a String, not the TextFieldValue.
        handler(TextFieldValue("a".repeat(1005), selection = TextRange(3, 7)))
        val value = state.value as TextFieldValue
        assertEquals(1000, value.text.length)
        assertEquals(TextRange(3, 7), value.selection)
        assertEquals(value.text, set.single())
        handler(TextFieldValue("short", selection = TextRange(5)))
        assertEquals(TextFieldValue("short", TextRange(5)), state.value)
    }
}
